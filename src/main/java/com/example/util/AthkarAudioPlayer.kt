/*
 * Wraps a single MediaPlayer that is created fresh for each clip and released when it stops,
 * finishes or fails. Supplication playback and file preview both go through startPlayer, which
 * stops everything first; callers then set their flows only if a player survived preparation.
 * stopAll is the single teardown path: it clears the player reference before stopping, so late
 * callbacks from the old player are ignored, and it resets all three flows. stopAudio leaves a
 * running preview alone, while stopPreview acts only when a preview is on.
 */
package com.example.util

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Plays supplication audio and the preview of a picked file, one clip at a time: starting a clip
 * stops whatever was playing, a preview included.
 */
class AthkarAudioPlayer {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Null whenever no supplication clip is playing; a preview never sets it.
     */
    private val _playingSupplicationId = MutableStateFlow<Long?>(null)
    val playingSupplicationId: StateFlow<Long?> = _playingSupplicationId.asStateFlow()

    private val _isAudioPlaying = MutableStateFlow(false)
    val isAudioPlaying: StateFlow<Boolean> = _isAudioPlaying.asStateFlow()

    private val _isPreviewPlaying = MutableStateFlow(false)
    val isPreviewPlaying: StateFlow<Boolean> = _isPreviewPlaying.asStateFlow()

    fun play(id: Long, path: String) = playSupplication(id, path)

    fun playSupplication(id: Long, path: String) {
        startPlayer { it.setDataSource(path) }
        // startPlayer leaves mediaPlayer null on failure, so the flows report playing only when
        // the clip really started.
        if (mediaPlayer != null) {
            _playingSupplicationId.value = id
            _isAudioPlaying.value = true
        }
    }

    /** Stops the clip when [id] is the one playing, otherwise plays it. */
    fun toggleSupplication(id: Long, path: String) {
        // A tap on a different id, or on the same id after it finished, plays it from the start.
        if (_playingSupplicationId.value == id && _isAudioPlaying.value) {
            stopAudio()
        } else {
            playSupplication(id, path)
        }
    }

    fun stopAudio() {
        // A running preview belongs to the add dialog and is stopped by stopPreview
        if (!_isPreviewPlaying.value) stopAll()
    }

    /** Plays a picked file before it is saved, or stops it when it is already previewing. */
    fun togglePreview(context: Context, uri: Uri) {
        // A second tap stops the preview rather than restarting it.
        if (_isPreviewPlaying.value) {
            stopPreview()
            return
        }
        startPlayer { it.setDataSource(context, uri) }
        if (mediaPlayer != null) {
            _isPreviewPlaying.value = true
        }
    }

    fun stopPreview() {
        if (_isPreviewPlaying.value) stopAll()
    }

    fun release() {
        stopAll()
    }

    // Leaves mediaPlayer null when the source can't be prepared or started
    private fun startPlayer(setSource: (MediaPlayer) -> Unit) {
        stopAll()
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            setSource(player)
            // The identity check ignores completion from a player that has since been replaced, so
            // an old clip can't stop a newer one.
            player.setOnCompletionListener { if (mediaPlayer === player) stopAll() }
            player.setOnErrorListener { _, what, extra ->
                Log.w(TAG, "Playback error $what/$extra")
                if (mediaPlayer === player) stopAll()
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            player.prepare()
            player.start()
        } catch (e: Exception) {
            Log.w(TAG, "Could not play audio: ${e.message}")
            // Callers detect the failure through mediaPlayer being null.
            if (mediaPlayer === player) mediaPlayer = null
            try {
                player.release()
            } catch (releaseError: Exception) {
                // Ignore
            }
        }
    }

    private fun stopAll() {
        mediaPlayer?.let { player ->
            mediaPlayer = null
            try {
                if (player.isPlaying) player.stop()
            } catch (e: Exception) {
                // Ignore
            }
            try {
                player.release()
            } catch (e: Exception) {
                // Ignore
            }
        }
        // The flows reset even with no player, so stopAll can be called repeatedly on an idle
        // player.
        _playingSupplicationId.value = null
        _isAudioPlaying.value = false
        _isPreviewPlaying.value = false
    }

    private companion object {
        const val TAG = "AthkarAudioPlayer"
    }
}
