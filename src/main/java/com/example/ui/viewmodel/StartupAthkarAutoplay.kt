package com.example.ui.viewmodel

import android.util.Log
import com.example.data.model.SupplicationEntity

/**
 * Auto-starts the audio of a supplication from [targetCategory] after a short delay,
 * preferring one that has audio. Makes up to three attempts and stops once the UI
 * state reports that playback has started.
 */
internal suspend fun TasbeehViewModel.autoplayStartupAthkar(
    supplications: List<SupplicationEntity>,
    targetCategory: String
) {
    // Waits 800 ms before the first attempt. No attempt is made if the coroutine is cancelled
    // during this wait.
    kotlinx.coroutines.delay(800)

    // Prefers an entry with audio. The fallback entry can only lack audio, so the blank-path check
    // below then ends the call.
    val targetSupp = supplications.firstOrNull { it.category == targetCategory && !it.audioPath.isNullOrBlank() }
        ?: supplications.firstOrNull { it.category == targetCategory }
        ?: return

    val path = targetSupp.audioPath
    if (path.isNullOrBlank()) return
    val supplicationId = targetSupp.id
    var attempts = 0
    var playSucceeded = false

    while (attempts < 3 && !playSucceeded) {
        try {
            athkarAudioPlayer.playSupplication(supplicationId, path)
            kotlinx.coroutines.delay(350)

            val state = _uiState.value
            // Either flag counts as started. A thrown exception skips this, so that attempt stays
            // failed.
            playSucceeded = state.isAudioPlaying || state.playingSupplicationId == supplicationId
        } catch (e: Exception) {
            Log.w("TasbeehViewModel", "Startup autoplay attempt ${attempts + 1} failed: ${e.message}")
        }

        // Thrown attempts count too, so playback runs at most three times, with no pause after the
        // last.
        attempts++
        if (!playSucceeded && attempts < 3) {
            kotlinx.coroutines.delay(500)
        }
    }
}
