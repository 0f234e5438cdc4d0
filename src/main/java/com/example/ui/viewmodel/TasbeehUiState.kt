/*
 * Holds one immutable snapshot of the tasbeeh screen's state: the dhikr counters and which one is
 * active, the supplications and their category filter, settings, dialog flags, lifetime totals and
 * points, and the voice, audio, backup and screensaver status. Every field has a default, so
 * TasbeehUiState() alone is a valid empty starting state. To change a value you build a new
 * instance, for example with the generated copy().
 */
package com.example.ui.viewmodel

import com.example.data.model.AppSettings
import com.example.data.model.DhikrEntity
import com.example.data.model.MilestoneCelebrationState
import com.example.data.model.SupplicationEntity

/**
 * With the defaults, activeIndex is 0 while dhikrList is empty and activeDhikr is null, so code
 * must not read the list at that index without checking its size first.
 */
data class TasbeehUiState(
    val dhikrList: List<DhikrEntity> = emptyList(),
    val activeDhikr: DhikrEntity? = null,
    val activeIndex: Int = 0,
    val supplications: List<SupplicationEntity> = emptyList(),
    val activeSupplicationCategory: String = "all",
    val settings: AppSettings = AppSettings(),
    val isSettingsOpen: Boolean = false,
    val isCounterManagerOpen: Boolean = false,
    val editingDhikr: DhikrEntity? = null,
    val isAddEditDialogOpen: Boolean = false,
    val isAddSupplicationDialogOpen: Boolean = false,
    val isGoalCelebration: Boolean = false,
    val infoMessage: String? = null,
    val isResetConfirmDialogOpen: Boolean = false,
    // Lifetime Progress & Gamification
    val cumulativeTotalCount: Long = 0L,
    val totalEarnedPoints: Int = 0,
    val milestoneCelebration: MilestoneCelebrationState? = null,
    // Voice recognition state
    val isVoiceListening: Boolean = false,
    val isVoiceSpeaking: Boolean = false,
    val voiceSoundLevel: Float = 0f,
    val lastDetectedVoicePhrase: String? = null,
    val voiceStatusText: String = "",
    // Audio playback state
    val playingSupplicationId: Long? = null,
    val isAudioPlaying: Boolean = false,
    val isPreviewAudioPlaying: Boolean = false,
    // Backup progress state
    val isBackupOperationInProgress: Boolean = false,
    val backupProgressMessage: String = "",
    // Screensaver state
    val isScreensaverActive: Boolean = false
)
