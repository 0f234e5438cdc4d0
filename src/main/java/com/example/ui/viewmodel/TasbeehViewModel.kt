/*
 * Drives the tasbeeh counter screen by feeding one TasbeehUiState flow from three sources: the
 * repository's dhikr, supplication and settings flows, the audio player and voice counter state
 * flows, and direct user actions. Counting actions change the UI state at once and write to the
 * database in IO coroutines. The lifetime press total and points are kept in the achievements
 * vault, and crossing a milestone there starts a timed celebration. A one-second loop turns the
 * screensaver on after idle time, and notifyUserInteraction and dismissScreensaver restart that
 * idle clock. File, backup and delete work runs on IO and reports back through info messages that
 * clear themselves.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import android.media.ToneGenerator
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.data.local.TasbeehDatabase
import com.example.data.model.AchievementManager
import com.example.data.model.AppSettings
import com.example.data.model.BackgroundOption
import com.example.data.model.CounterRingStyle
import com.example.data.model.DhikrEntity
import com.example.data.model.HapticIntensity
import com.example.data.model.MilestoneCelebrationState
import com.example.data.model.MilestoneTier
import com.example.data.model.SupplicationEntity
import com.example.data.repository.TasbeehRepository
import com.example.data.repository.importBackupJsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * Owns the screen state for its lifetime. It is an AndroidViewModel because the database, the
 * vibrator service and audio file copies all need the application context.
 */
class TasbeehViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from the application context. It supplies the achievements vault and is also passed to
     * the repository in init.
     */
    private val preferencesManager = PreferencesManager(application)
    /**
     * Holds the lifetime presses, earned points, milestone badges and selected ring style. The
     * counting methods read and write it directly on the calling thread, not through the
     * repository.
     */
    internal val achievementsVault = preferencesManager.achievementsVault
    internal val athkarAudioPlayer = com.example.util.AthkarAudioPlayer()
    
    /**
     * Every change goes through update { copy(...) }, which applies atomically to the latest
     * value. This keeps the many collectors and timer coroutines from overwriting each other's
     * fields.
     */
    internal val _uiState = MutableStateFlow(TasbeehUiState())
    val uiState: StateFlow<TasbeehUiState> = _uiState.asStateFlow()

    /**
     * Assigned in init because it needs the database instance obtained there.
     */
    internal val repository: TasbeehRepository
    /**
     * Set to true on the first run of the combine block. Time-based category selection and
     * autoplay therefore happen once per ViewModel, even though the combined flow re-emits after
     * every database or settings change.
     */
    internal var hasHandledStartupTimeSelection = false
    /**
     * Built in init. Its callback sends each recognition's repetition count and phrase to
     * onVoiceDhikrRecognized.
     */
    internal val voiceCounterManager: com.example.util.VoiceCounterManager
    /**
     * On API 31 and above the default vibrator comes from VibratorManager; older versions use the
     * deprecated vibrator service. If the service is missing this is null, and both haptic helpers
     * return early.
     */
    private val vibrator: Vibrator? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        val vibratorManager = application.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
        vibratorManager?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        application.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
    /**
     * Volume is 50 on the 0 to 100 scale, on the music stream. The constructor can throw, and then
     * this stays null, so every tone call is skipped through the safe call.
     */
    private var toneGenerator: ToneGenerator? = try {
        ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 50)
    } catch (e: Exception) {
        null
    }

    /**
     * Holds the auto-hide timer of the milestone dialog now showing. A new celebration or a manual
     * dismiss cancels it, so an old timer cannot clear a newer dialog.
     */
    private var milestoneCelebrationJob: Job? = null

    // Time of the last user interaction, used by the screensaver idle timer
    private var lastInteractionTime = 0L

    /**
     * The repository and voice manager are created first because the coroutines launched below
     * collect from both.
     */
    init {
        val db = TasbeehDatabase.getDatabase(application)
        repository = TasbeehRepository(db.tasbeehDao(), preferencesManager)
        voiceCounterManager = com.example.util.VoiceCounterManager(application) { count, phrase ->
            onVoiceDhikrRecognized(count, phrase)
        }

        // Each collect suspends until cancelled, so each source gets its own child launch. The
        // combine collection at the end keeps this parent coroutine running, and all of them stop
        // when viewModelScope is cleared.
        viewModelScope.launch {
            // Observe audio player state
            launch {
                athkarAudioPlayer.playingSupplicationId.collect { activeId ->
                    _uiState.update { it.copy(playingSupplicationId = activeId) }
                }
            }
            launch {
                athkarAudioPlayer.isAudioPlaying.collect { isPlaying ->
                    _uiState.update { it.copy(isAudioPlaying = isPlaying) }
                }
            }
            launch {
                athkarAudioPlayer.isPreviewPlaying.collect { isPreviewing ->
                    _uiState.update { it.copy(isPreviewAudioPlaying = isPreviewing) }
                }
            }
            // Observe voice counter states
            launch {
                voiceCounterManager.isListening.collect { listening ->
                    _uiState.update { it.copy(isVoiceListening = listening) }
                }
            }
            launch {
                voiceCounterManager.isSpeaking.collect { speaking ->
                    _uiState.update { it.copy(isVoiceSpeaking = speaking) }
                }
            }
            launch {
                voiceCounterManager.soundLevel.collect { level ->
                    _uiState.update { it.copy(voiceSoundLevel = level) }
                }
            }
            launch {
                voiceCounterManager.lastDetectedPhrase.collect { phrase ->
                    _uiState.update { it.copy(lastDetectedVoicePhrase = phrase) }
                }
            }
            launch {
                voiceCounterManager.statusText.collect { status ->
                    _uiState.update { it.copy(voiceStatusText = status) }
                }
            }
            // Seed default data, then load the persisted lifetime counters
            launch {
                // The vault totals are copied into the state only after seeding finishes. Until
                // then cumulativeTotalCount and totalEarnedPoints keep the TasbeehUiState
                // defaults.
                repository.initializeDefaultDataIfEmpty()
                val savedLifetimePresses = achievementsVault.lifetimePresses
                val savedEarnedPoints = achievementsVault.earnedPoints
                _uiState.update { 
                    it.copy(
                        cumulativeTotalCount = savedLifetimePresses,
                        totalEarnedPoints = savedEarnedPoints
                    ) 
                }
            }

            // Combine settings, dhikr list, and supplications
            combine(
                repository.dhikrFlow,
                repository.supplicationsFlow,
                repository.settingsFlow
            ) { dhikrList, supplicationsList, settings ->
                var currentActiveDhikr = _uiState.value.activeDhikr
                // Starts from the current selection, so the re-emissions caused by count writes
                // keep the user's choice instead of jumping back to the first entry.
                var currentIndex = _uiState.value.activeIndex

                // With an empty list nothing is chosen: activeDhikr and activeIndex keep their
                // current values, which are null and the default index on the first run.
                if (dhikrList.isNotEmpty()) {
                    // First run with data. If the stored last id is 7 and the list ids are [3, 7,
                    // 9], index 1 is chosen. An unknown or null id falls back to index 0.
                    if (currentActiveDhikr == null) {
                        // Load last active dhikr from disk
                        val lastDhikrId = repository.lastActiveDhikrId
                        val indexOfId = if (lastDhikrId != null) dhikrList.indexOfFirst { it.id == lastDhikrId } else -1
                        currentIndex = if (indexOfId >= 0) indexOfId else 0
                        currentActiveDhikr = dhikrList[currentIndex]
                    } else {
                        // Keep active dhikr synced with latest DB values
                        val matched = dhikrList.find { it.id == currentActiveDhikr!!.id }
                        // The database copy replaces the optimistic one built by the tap handlers,
                        // and its index is recomputed because the order may have changed. If the
                        // active entry is no longer in the list, the old object and index are
                        // kept.
                        if (matched != null) {
                            currentActiveDhikr = matched
                            currentIndex = dhikrList.indexOfFirst { it.id == matched.id }
                        }
                    }
                }

                // Settings and lists are replaced on every emission, so database values override
                // any settings copy held only in memory.
                _uiState.update { state ->
                    state.copy(
                        settings = settings,
                        dhikrList = dhikrList,
                        supplications = supplicationsList,
                        activeDhikr = currentActiveDhikr,
                        activeIndex = currentIndex
                    )
                }

                // Sync target dhikr arabic text with voice manager
                if (currentActiveDhikr != null) {
                    // Keeps the voice recognizer's target text in step with the selection on every
                    // emission.
                    voiceCounterManager.updateTargetDhikr(currentActiveDhikr.arabicText)
                }

                // Handle time-based Athkar selection once on startup
                if (!hasHandledStartupTimeSelection) {
                    // The flag is set before the call, so a re-emission while the autoplay
                    // coroutine is still delayed cannot trigger a second startup selection.
                    hasHandledStartupTimeSelection = true
                    handleStartupTimeBasedAthkar(supplicationsList, settings)
                }
            }.collect {}
        }
        
        // Screensaver idle timer
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled. The delay is the cancellation point, and the
            // state is checked once per second.
            while (true) {
                kotlinx.coroutines.delay(1000)
                val currentSettings = _uiState.value.settings
                if (currentSettings.screensaverEnabled && !_uiState.value.isScreensaverActive) {
                    // Playing audio counts as activity and keeps the screensaver off
                    val isAudioActive = _uiState.value.isAudioPlaying || _uiState.value.isPreviewAudioPlaying || _uiState.value.playingSupplicationId != null
                    if (!isAudioActive) {
                        val currentTime = System.currentTimeMillis()
                        // Whole seconds since the last interaction, using integer division. With a
                        // timeout of 60 and the last touch at 12 000 ms, the check at 72 500 ms
                        // gives 60 and turns the screensaver on.
                        val idleSeconds = (currentTime - lastInteractionTime) / 1000
                        if (idleSeconds >= currentSettings.screensaverTimeoutSeconds) {
                            // Activate screensaver
                            _uiState.update { it.copy(isScreensaverActive = true) }
                        }
                    } else {
                        // Playing audio counts as activity, so the timeout starts counting only
                        // after playback ends.
                        lastInteractionTime = System.currentTimeMillis()
                    }
                }
            }
        }
        // Set after the timer is launched but before its first check, which waits one second.
        // Without it the idle time would be measured from 0 and the screensaver would appear on
        // the first tick.
        lastInteractionTime = System.currentTimeMillis()
    }
    
    // Screensaver helper methods
    fun notifyUserInteraction() {
        // Restarts the idle clock. A touch while the screensaver shows also hides it.
        lastInteractionTime = System.currentTimeMillis()
        if (_uiState.value.isScreensaverActive) {
            dismissScreensaver()
        }
    }

    /**
     * Also restarts the idle clock, so the timer does not turn the screensaver back on at its next
     * tick.
     */
    fun dismissScreensaver() {
        lastInteractionTime = System.currentTimeMillis()
        _uiState.update { it.copy(isScreensaverActive = false) }
    }

    /**
     * Shows the screensaver regardless of the idle timer. The next interaction dismisses it. The
     * settings dialog is closed, since its window would otherwise cover the overlay.
     */
    fun triggerScreensaverPreview() {
        _uiState.update { it.copy(isScreensaverActive = true, isSettingsOpen = false) }
    }
    
    /**
     * Chooses the morning or evening category from the device's local hour. If the settings ask
     * for it, it also announces and starts playback of that category two seconds later.
     */
    internal fun handleStartupTimeBasedAthkar(
        supplicationsList: List<SupplicationEntity>,
        settings: AppSettings
    ) {
        val calendar = java.util.Calendar.getInstance()
        val currentHour = calendar.get(java.util.Calendar.HOUR_OF_DAY)
        
        // Hours 4 through 15 count as morning: 04:00 and 15:59 give "morning", while 16:00 and
        // 03:59 give "evening".
        val currentTargetCat = if (currentHour in 4..15) "morning" else "evening"
        
        // Select category to display
        _uiState.update { it.copy(activeSupplicationCategory = currentTargetCat) }
        
        if (settings.autoPlayAthkarOnStartup) {
            viewModelScope.launch {
                // Wait 2 second for activity/UI to fully initialize
                kotlinx.coroutines.delay(2000)
                
                // Filters the list captured on the first emission, not later state, so
                // supplications added during the delay are not considered.
                val finalAthkarToPlay = supplicationsList.filter { it.category == currentTargetCat }
                
                if (finalAthkarToPlay.isNotEmpty()) {
                    // The message appears only when the category has entries. The language is read
                    // when the message is built, so a setting change during the delay is
                    // respected.
                    showInfoMessage(
                        if (currentTargetCat == "morning") {
                            if (_uiState.value.settings.language == "ar") "تم تحميل أذكار الصباح تلقائياً" else "Morning Athkar loaded automatically"
                        } else {
                            if (_uiState.value.settings.language == "ar") "تم تحميل أذكار المساء تلقائياً" else "Evening Athkar loaded automatically"
                        }
                    )
                    // Plays the first supplication of the category that has audio.
                    autoplayStartupAthkar(supplicationsList, currentTargetCat)
                }
            }
        }
    }
    
    private fun checkAndTriggerMilestone(oldCount: Long, newCount: Long) {
        val crossed = AchievementManager.checkNewlyCrossedMilestone(oldCount, newCount)
        if (crossed != null) {
            triggerMilestoneCelebration(crossed)
        }
    }

    /**
     * Starts the goal vibration and tone, shows the dialog for this milestone with its unlocked
     * ring style, and schedules it to hide.
     */
    fun triggerMilestoneCelebration(milestone: MilestoneTier) {
        // Celebration haptics and chime
        triggerGoalHaptics()
        
        // Cancel previous celebration auto-dismiss job
        milestoneCelebrationJob?.cancel()
        
        // Trigger dialog display
        _uiState.update {
            it.copy(
                milestoneCelebration = MilestoneCelebrationState(
                    milestone,
                    milestone.unlockedRingStyle,
                    true
                )
            )
        }
        
        // Auto-hide after 3.5 seconds
        milestoneCelebrationJob = viewModelScope.launch {
            // The dialog hides after 3.5 seconds unless this job is cancelled first by a newer
            // celebration or by dismissMilestoneCelebration.
            kotlinx.coroutines.delay(3500)
            _uiState.update { it.copy(milestoneCelebration = null) }
        }
    }

    /**
     * Cancels the pending auto-hide so it cannot later clear a dialog that opens afterwards.
     */
    fun dismissMilestoneCelebration() {
        milestoneCelebrationJob?.cancel()
        _uiState.update { it.copy(milestoneCelebration = null) }
    }

    /**
     * The vault decides whether the style may be used. On true the choice is saved into the
     * settings with a light tap. On false nothing changes and a message gives the style's required
     * count.
     */
    fun onSelectRingStyle(style: CounterRingStyle) {
        val success = achievementsVault.setSelectedRingStyle(style)
        if (success) {
            val updatedSettings = _uiState.value.settings.copy(counterRingStyle = style)
            onUpdateSettings(updatedSettings)
            triggerHapticFeedback(HapticIntensity.LIGHT)
            
            val isArabic = updatedSettings.language == "ar"
            if (isArabic) {
                showInfoMessage("تم تفعيل ${style.titleAr}")
            } else {
                showInfoMessage("Applied ${style.titleEn}")
            }
        } else {
            val isArabic = _uiState.value.settings.language == "ar"
            val count = style.requiredCount
            if (isArabic) {
                showInfoMessage("مظهر مقفل! يتطلب $count تسبيحة")
            } else {
                showInfoMessage("Locked! Requires $count counts")
            }
        }
    }

    // === Core Actions ===

    fun onIncrementTap() {
        // Runs before the null check, so a tap also wakes the screensaver. That same tap is still
        // counted if a dhikr is active.
        notifyUserInteraction()
        // With no active dhikr the tap only counts as an interaction: nothing is counted, vibrated
        // or played.
        val currentDhikr = _uiState.value.activeDhikr ?: return
        triggerHapticAndSound()

        // Read before the increment, so the milestone check compares the totals before and after
        // this press.
        val oldLifetime = achievementsVault.lifetimePresses

        // Increments counts in Database
        viewModelScope.launch(Dispatchers.IO) {
            // Passes the count from before this tap. The write runs asynchronously, and the UI
            // does not wait for it.
            repository.incrementCount(currentDhikr.id, currentDhikr.currentCount)
        }

        val newLifetime = achievementsVault.incrementLifetimePresses(1)
        val newPoints = achievementsVault.earnedPoints

        // Detect Milestone unlock
        val milestone = AchievementManager.checkNewlyCrossedMilestone(oldLifetime, newLifetime)
        // The badge is recorded in the vault before the dialog shows, so the unlock persists even
        // if the celebration is dismissed at once.
        if (milestone != null) {
            achievementsVault.recordUnlockedMilestoneBadge(milestone.id)
            triggerMilestoneCelebration(milestone)
        }

        // Update the UI state immediately
        val newCount = currentDhikr.currentCount + 1
        // Uses equality and a positive goal. With goal 33, going from 32 to 33 celebrates, a tap
        // from 33 to 34 does not, and a goal of 0 never does.
        val isGoalReached = currentDhikr.targetGoal > 0 && newCount == currentDhikr.targetGoal
        
        val updatedDhikr = currentDhikr.copy(
            currentCount = newCount,
            totalCount = currentDhikr.totalCount + 1
        )

        // This is an optimistic update. The next dhikrFlow emission replaces activeDhikr with the
        // stored row through the combine block.
        _uiState.update { 
            it.copy(
                activeDhikr = updatedDhikr,
                isGoalCelebration = isGoalReached,
                cumulativeTotalCount = newLifetime,
                totalEarnedPoints = newPoints
            )
        }

        if (isGoalReached) {
            triggerGoalHaptics()
            
            // Clear the goal overlay after a short delay
            viewModelScope.launch {
                // Clears the goal flag after 2.2 seconds. Each goal start schedules its own clear.
                kotlinx.coroutines.delay(2200)
                _uiState.update { it.copy(isGoalCelebration = false) }
            }
        }
    }

    /**
     * Resets only currentCount; totalCount and the lifetime vault totals are untouched. It also
     * closes the reset confirmation dialog.
     */
    fun onResetDhikr() {
        val currentDhikr = _uiState.value.activeDhikr ?: return
        triggerHapticFeedback(HapticIntensity.STRONG)

        viewModelScope.launch(Dispatchers.IO) {
            repository.resetCount(currentDhikr.id)
        }

        _uiState.update {
            it.copy(
                activeDhikr = currentDhikr.copy(currentCount = 0),
                isResetConfirmDialogOpen = false
            )
        }
    }

    /**
     * An entry that is not in the current list gets index 0 through coerceAtLeast, so the next and
     * previous navigation then starts from the first entry.
     */
    fun onSelectDhikr(dhikr: DhikrEntity) {
        val list = _uiState.value.dhikrList
        val index = list.indexOfFirst { it.id == dhikr.id }.coerceAtLeast(0)
        
        // Stored so that the first combine emission after the next launch can restore this
        // selection.
        repository.lastActiveDhikrId = dhikr.id
        
        // Update voice manager target dhikr
        voiceCounterManager.updateTargetDhikr(dhikr.arabicText)

        _uiState.update { 
            it.copy(
                activeDhikr = dhikr,
                activeIndex = index
            ) 
        }
        triggerHapticFeedback(HapticIntensity.LIGHT)
    }

    /**
     * Handles one recognition that may contain several repetitions. It does not call
     * notifyUserInteraction, so voice counting does not reset the screensaver clock.
     */
    fun onVoiceDhikrRecognized(count: Int, phrase: String) {
        val currentDhikr = _uiState.value.activeDhikr ?: return
        triggerHapticAndSound()

        // A goal counts as reached only when this batch crosses it. From 30 with 5 repetitions and
        // goal 33, 35 is at least 33 and 30 is below 33, so it celebrates. Starting at 33 it does
        // not.
        val newCount = currentDhikr.currentCount + count
        val isGoalReached = currentDhikr.targetGoal > 0 &&
            newCount >= currentDhikr.targetGoal &&
            currentDhikr.currentCount < currentDhikr.targetGoal

        val oldLifetime = achievementsVault.lifetimePresses

        // Increments counts in Database, once for each recognised repetition
        viewModelScope.launch(Dispatchers.IO) {
            // Writes one increment per repetition, each with the count before that step. From 5
            // with 3 repetitions, the calls receive 5, 6 and 7.
            repeat(count) { repository.incrementCount(currentDhikr.id, currentDhikr.currentCount + it) }
        }

        // The lifetime total grows by the whole batch at once, so a single check can cross a
        // milestone.
        val newLifetime = achievementsVault.incrementLifetimePresses(count.toLong())
        val newPoints = achievementsVault.earnedPoints
        val milestone = AchievementManager.checkNewlyCrossedMilestone(oldLifetime, newLifetime)
        if (milestone != null) {
            achievementsVault.recordUnlockedMilestoneBadge(milestone.id)
            triggerMilestoneCelebration(milestone)
        }

        val updatedDhikr = currentDhikr.copy(
            currentCount = newCount,
            totalCount = currentDhikr.totalCount + count
        )

        _uiState.update {
            it.copy(
                activeDhikr = updatedDhikr,
                isGoalCelebration = isGoalReached,
                cumulativeTotalCount = newLifetime,
                totalEarnedPoints = newPoints,
                lastDetectedVoicePhrase = phrase
            )
        }

        if (isGoalReached) {
            triggerGoalHaptics()
            viewModelScope.launch {
                kotlinx.coroutines.delay(2200)
                _uiState.update { it.copy(isGoalCelebration = false) }
            }
        }
    }

    /**
     * A null argument toggles the current listening state. With no active dhikr, listening starts
     * with an empty target text.
     */
    fun toggleVoiceListening(enable: Boolean? = null) {
        val isCurrentlyListening = _uiState.value.isVoiceListening
        val shouldEnable = enable ?: !isCurrentlyListening

        val activeDhikr = _uiState.value.activeDhikr
        val targetText = activeDhikr?.arabicText ?: ""

        if (shouldEnable) {
            voiceCounterManager.startListening(targetText)
        } else {
            voiceCounterManager.stopListening()
        }
    }

    fun isVoiceAvailable(): Boolean = voiceCounterManager.isAvailable()

    fun onNextDhikr() {
        val list = _uiState.value.dhikrList
        if (list.isEmpty()) return
        
        val currentIndex = _uiState.value.activeIndex
        // Wraps forward: with 4 entries, index 3 goes to 0.
        val nextIndex = (currentIndex + 1) % list.size
        onSelectDhikr(list[nextIndex])
    }

    fun onPrevDhikr() {
        val list = _uiState.value.dhikrList
        if (list.isEmpty()) return
        
        val currentIndex = _uiState.value.activeIndex
        // Wraps backward: index 0 goes to the last entry, 3 in a list of 4.
        val prevIndex = if (currentIndex - 1 < 0) list.size - 1 else currentIndex - 1
        onSelectDhikr(list[prevIndex])
    }

    /**
     * The goal is stored as given. Zero or negative values turn off goal celebration, because both
     * counting paths require targetGoal > 0.
     */
    fun onUpdateTargetGoal(goal: Int) {
        val currentDhikr = _uiState.value.activeDhikr ?: return
        val updated = currentDhikr.copy(targetGoal = goal)
        
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateDhikr(updated)
        }
        _uiState.update { it.copy(activeDhikr = updated) }
    }

    /**
     * The dialog closes right away while the write runs in the background. The list refreshes
     * through dhikrFlow once the database changes.
     */
    fun onSaveCustomDhikr(id: Long?, arabic: String, transliteration: String, translation: String, goal: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // A positive id edits the stored row. If that row no longer exists, nothing is written
            // and no new dhikr is created.
            if (id != null && id > 0) {
                val existing = repository.getDhikrById(id)
                if (existing != null) {
                    repository.updateDhikr(
                        existing.copy(
                            arabicText = arabic,
                            englishTransliteration = transliteration,
                            englishTranslation = translation,
                            targetGoal = goal
                        )
                    )
                }
            } else {
                // Placed after the current highest orderIndex with a step of 10. A maximum of 40
                // gives 50, and an empty list gives 10.
                val newDhikr = DhikrEntity(
                    arabicText = arabic,
                    englishTransliteration = transliteration,
                    englishTranslation = translation,
                    targetGoal = goal,
                    isCustom = true,
                    orderIndex = (_uiState.value.dhikrList.maxOfOrNull { it.orderIndex } ?: 0) + 10
                )
                repository.addDhikr(newDhikr)
            }
        }
        _uiState.update { it.copy(isAddEditDialogOpen = false, editingDhikr = null) }
    }

    /**
     * The UI state is not changed here; the removal appears when dhikrFlow emits the new list.
     */
    fun onDeleteDhikr(dhikr: DhikrEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteDhikr(dhikr)
        }
    }

    fun onToggleFavoriteSupplication(supplication: SupplicationEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.toggleFavoriteSupplication(supplication)
        }
    }

    // === Pane & Layout Configs Actions ===

    fun onSelectSupplicationCategory(cat: String) {
        _uiState.update { it.copy(activeSupplicationCategory = cat) }
    }

    /**
     * Saves through the repository and also updates the state at once, so the UI does not wait for
     * settingsFlow to emit.
     */
    fun onUpdateSettings(newSettings: AppSettings) {
        repository.saveSettings(newSettings)
        _uiState.update { it.copy(settings = newSettings) }
    }

    fun onToggleRightPane() {
        val current = _uiState.value.settings
        onUpdateSettings(current.copy(isRightPaneVisible = !current.isRightPaneVisible))
    }

    fun onSetRightPaneRatio(ratio: Float) {
        val current = _uiState.value.settings
        onUpdateSettings(current.copy(rightPaneWidthPercent = ratio))
    }

    fun onToggleAutoScroll() {
        val current = _uiState.value.settings
        onUpdateSettings(current.copy(autoScrollSupplications = !current.autoScrollSupplications))
    }

    fun onSetAutoScrollSpeed(speed: Float) {
        val current = _uiState.value.settings
        onUpdateSettings(current.copy(autoScrollSpeed = speed))
    }

    fun setSettingsOpen(isOpen: Boolean) {
        _uiState.update { it.copy(isSettingsOpen = isOpen) }
    }

    fun setCounterManagerOpen(isOpen: Boolean) {
        _uiState.update { it.copy(isCounterManagerOpen = isOpen) }
    }

    fun openAddDhikrDialog(dhikrToEdit: DhikrEntity? = null) {
        _uiState.update { 
            it.copy(
                isAddEditDialogOpen = true,
                editingDhikr = dhikrToEdit
            ) 
        }
    }

    fun closeAddDhikrDialog() {
        _uiState.update { 
            it.copy(
                isAddEditDialogOpen = false,
                editingDhikr = null
            ) 
        }
    }

    /**
     * Closing the dialog stops any preview started inside it.
     */
    fun setAddSupplicationDialogOpen(isOpen: Boolean) {
        if (!isOpen) {
            athkarAudioPlayer.stopPreview()
        }
        _uiState.update { it.copy(isAddSupplicationDialogOpen = isOpen) }
    }

    /**
     * A null or blank audio path shows a message and never reaches the player.
     */
    fun togglePlaySupplicationAudio(supplication: SupplicationEntity) {
        val path = supplication.audioPath
        if (path.isNullOrBlank()) {
            showInfoMessage(
                if (_uiState.value.settings.language == "ar") 
                    "لا يوجد مقطع صوتي مرفق بهذا الدعاء" 
                else 
                    "No audio attached to this supplication"
            )
            return
        }
        athkarAudioPlayer.toggleSupplication(supplication.id, path)
    }

    fun stopSupplicationAudio() {
        athkarAudioPlayer.stopAudio()
    }

    fun togglePreviewAudio(uri: Uri) {
        athkarAudioPlayer.togglePreview(getApplication<Application>(), uri)
    }

    fun stopPreviewAudio() {
        athkarAudioPlayer.stopPreview()
    }

    /**
     * The copy is named after the supplication id, so attaching again can land on the same path as
     * the existing file.
     */
    fun attachAudioToSupplication(supplicationId: Long, sourceUri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            val supp = repository.getSupplicationById(supplicationId) ?: return@launch
            
            // Copy audio file to internal storage
            val savedResult = com.example.util.AudioFileUtils.copyAudioToInternalStorage(
                getApplication<Application>(),
                sourceUri,
                "dua_$supplicationId"
            )
            
            if (savedResult != null) {
                // The old file is deleted only after a successful copy, and only when the new path
                // differs from it.
                val (path, originalName) = savedResult
                // The old file goes only once the new one is stored, unless the copy overwrote it.
                if (supp.audioPath != path) com.example.util.AudioFileUtils.deleteAudioFile(supp.audioPath)
                // Update database
                repository.updateSupplicationAudio(supplicationId, path, originalName)
                
                showInfoMessage(
                    if (_uiState.value.settings.language == "ar") 
                        "تم إرفاق المقطع الصوتي بنجاح" 
                    else 
                        "Audio attached successfully"
                )
            } else {
                showInfoMessage(
                    if (_uiState.value.settings.language == "ar") 
                        "تعذر حفظ الملف الصوتي" 
                    else 
                        "Failed to attach audio file"
                )
            }
        }
    }

    /**
     * Playback is stopped only when this supplication is the one playing. The file is deleted
     * before the database columns are cleared.
     */
    fun removeAudioFromSupplication(supplication: SupplicationEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // Stop if playing
            if (_uiState.value.playingSupplicationId == supplication.id) {
                athkarAudioPlayer.stopAudio()
            }
            com.example.util.AudioFileUtils.deleteAudioFile(supplication.audioPath)
            repository.updateSupplicationAudio(supplication.id, null, null)
            
            showInfoMessage(
                if (_uiState.value.settings.language == "ar") 
                    "تم إزالة المقطع الصوتي" 
                else 
                    "Audio removed"
            )
        }
    }

    /**
     * The row is inserted first to get its id, which names the copied audio file. A failed copy
     * leaves the supplication without audio and shows no message.
     */
    fun onSaveCustomSupplication(arabic: String, translation: String, category: String, customTitle: String = "", audioUri: Uri? = null) {
        athkarAudioPlayer.stopPreview()
        viewModelScope.launch(Dispatchers.IO) {
            val newSupp = SupplicationEntity(
                category = category,
                customTitle = customTitle,
                arabicText = arabic,
                englishTranslation = translation,
                isCustom = true
            )
            val insertId = repository.addSupplication(newSupp)
            
            // Save audio file if a selected audioUri exists
            if (audioUri != null) {
                val savedResult = com.example.util.AudioFileUtils.copyAudioToInternalStorage(
                    getApplication<Application>(),
                    audioUri,
                    "dua_$insertId"
                )
                if (savedResult != null) {
                    val (path, originalName) = savedResult
                    repository.updateSupplicationAudio(insertId, path, originalName)
                }
            }
        }
        // The dialog closes at once, before the insert and copy finish.
        _uiState.update { it.copy(isAddSupplicationDialogOpen = false) }
    }

    /**
     * Stops playback and deletes the audio file before removing the row, so the file is removed
     * while the row still points to it.
     */
    fun onDeleteSupplication(supplication: SupplicationEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // Stop audio if playing
            if (_uiState.value.playingSupplicationId == supplication.id) {
                athkarAudioPlayer.stopAudio()
            }
            // Delete physical audio file if exists
            com.example.util.AudioFileUtils.deleteAudioFile(supplication.audioPath)
            
            repository.deleteSupplication(supplication)
            showInfoMessage(
                if (_uiState.value.settings.language == "ar") "تم حذف الدعاء" else "Supplication deleted"
            )
        }
    }

    // Swap panes visually
    fun onToggleSwapPaneLayout() {
        val current = _uiState.value.settings
        onUpdateSettings(current.copy(swapPaneLayout = !current.swapPaneLayout))
    }

    /**
     * A non-null uri switches the background to CUSTOM_IMAGE. Null clears the uri but leaves the
     * background option unchanged.
     */
    fun onSetCustomBackgroundImage(uri: String?) {
        val current = _uiState.value.settings
        onUpdateSettings(
            current.copy(
                backgroundOption = if (uri != null) BackgroundOption.CUSTOM_IMAGE else current.backgroundOption,
                customBackgroundImageUri = uri
            )
        )
    }

    fun setResetConfirmDialogOpen(isOpen: Boolean) {
        _uiState.update { it.copy(isResetConfirmDialogOpen = isOpen) }
    }

    /**
     * Each call schedules its own clear after 3 seconds. That clear sets infoMessage to null
     * whichever message is showing at the time.
     */
    fun showInfoMessage(msg: String) {
        _uiState.update { it.copy(infoMessage = msg) }
        viewModelScope.launch {
            kotlinx.coroutines.delay(3000)
            _uiState.update { it.copy(infoMessage = null) }
        }
    }

    // === Backup & Restore JSON ===
    suspend fun getBackupJsonString(): String {
        return repository.exportBackupJson(getApplication())
    }

    /**
     * Sets the progress flags on the calling thread, then builds the JSON on IO. The result or
     * failure is passed to exportReady or exportFailed on the main thread, which also receive
     * onReady.
     */
    fun exportUnifiedBackup(onReady: (String) -> Unit) {
        val isArabic = _uiState.value.settings.language == "ar"
        _uiState.update {
            it.copy(
                isBackupOperationInProgress = true,
                backupProgressMessage = if (isArabic) "جاري تجهيز وحزم الصوتيات والبيانات في ملف واحد..." else "Packaging audio and data into a single archive..."
            )
        }
        
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Yield so the progress state can be rendered first
                kotlinx.coroutines.yield()
                val json = repository.exportBackupJson(getApplication())
                withContext(Dispatchers.Main) {
                    exportReady(this@TasbeehViewModel, json, onReady)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    exportFailed(this@TasbeehViewModel, isArabic, e)
                }
            }
        }
    }

    /**
     * Sets the progress flags, then runs the import on IO. The result or exception is reported on
     * the main thread through reportImportSuccess or reportImportError.
     */
    fun importUnifiedBackup(json: String) {
        val isArabic = _uiState.value.settings.language == "ar"
        _uiState.update {
            it.copy(
                isBackupOperationInProgress = true,
                backupProgressMessage = if (isArabic) "جاري استيراد وفك حزم الصوتيات والبيانات..." else "Unpacking data and audio files..."
            )
        }
        
        viewModelScope.launch(Dispatchers.IO) {
            try {
                kotlinx.coroutines.yield()
                // The body restores the file's own rows (ids, counts and order) in place of the
                // stored ones and keeps the local ring style.
                val result = repository.importBackupJsonBody(json, getApplication())
                withContext(Dispatchers.Main) {
                    reportImportSuccess(result, isArabic)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    reportImportError(isArabic, e)
                }
            }
        }
    }

    /**
     * Delegates to importUnifiedBackup, so it has the same progress state and reporting.
     */
    fun restoreFromJson(json: String) {
        importUnifiedBackup(json)
    }

    // === Haptics & Audio Helpers ===
    private fun triggerHapticAndSound() {
        // Vibration follows the haptic intensity setting, and the click tone plays only when sound
        // feedback is on.
        val settings = _uiState.value.settings
        triggerHapticFeedback(settings.hapticIntensity)
        
        if (settings.soundFeedback) {
            try {
                // Short click tone
                toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 25)
            } catch (e: Exception) {
                // Ignore tone playback failures
            }
        }
    }

    /**
     * Maps intensity to a duration and, on API 26 and above, an amplitude in the 1 to 255 range:
     * LIGHT is 15 ms at 70, MEDIUM 35 ms at 150, STRONG 65 ms at 255.
     */
    private fun triggerHapticFeedback(intensity: HapticIntensity) {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return

        val normalMs = when (intensity) {
            HapticIntensity.OFF -> 0L
            HapticIntensity.LIGHT -> 15L
            HapticIntensity.MEDIUM -> 35L
            HapticIntensity.STRONG -> 65L
        }

        // OFF maps to 0 ms and returns here, so no zero-length vibration is requested.
        if (normalMs == 0L) return

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val amplitude = when (intensity) {
                HapticIntensity.OFF -> 0
                HapticIntensity.LIGHT -> 70
                HapticIntensity.MEDIUM -> 150
                HapticIntensity.STRONG -> 255
            }
            v.vibrate(VibrationEffect.createOneShot(normalMs, amplitude))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(normalMs)
        }
    }

    /**
     * Plays a three-pulse pattern plus a longer tone. It ignores the haptic intensity and sound
     * feedback settings.
     */
    private fun triggerGoalHaptics() {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return

        // Multi-pulse celebration pattern
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Pairs of timing and amplitude with zero-amplitude gaps: pulses of 60, 100 and 160 ms
            // at rising strength, 480 ms in all. The -1 means no repeat.
            val timings = longArrayOf(0, 60, 80, 100, 80, 160)
            val amplitudes = intArrayOf(0, 180, 0, 220, 0, 255)
            v.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
        } else {
            // Before API 26 the pattern alternates off and on times: a 0 ms wait, 80 ms on, 100 ms
            // off, 150 ms on.
            @Suppress("DEPRECATION")
            v.vibrate(longArrayOf(0, 80, 100, 150), -1)
        }

        // Goal reached tone
        try {
            toneGenerator?.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200)
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Releases the voice recognizer, the audio player and the tone generator. The viewModelScope
     * coroutines are cancelled separately by the ViewModel framework.
     */
    override fun onCleared() {
        super.onCleared()
        voiceCounterManager.destroy()
        athkarAudioPlayer.release()
        try {
            toneGenerator?.release()
        } catch (e: Exception) {
            // Ignore
        }
    }
}
