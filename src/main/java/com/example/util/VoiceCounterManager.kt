/*
 * Drives one SpeechRecognizer through repeated recognition sessions, set for free-form "ar-SA"
 * speech with partial results. startListening creates the recogniser lazily on the main thread and
 * starts a session. After each result or non-permission error, the shared listener starts another
 * for as long as shouldListen is true, so the loop runs until stopListening or destroy clears that
 * flag. Final results are matched against targetDhikr with ArabicTextNormalizer.countMatches and a
 * positive count goes to onRecognized, while partial results only update statusText. All state is
 * published as StateFlows for the UI.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hands-free counting: listens for Arabic speech and reports how many times each final result
 * contains the target dhikr. Listening restarts after every result or error until stopListening().
 */
class VoiceCounterManager(
    private val context: Context,
    private val onRecognized: (count: Int, phrase: String) -> Unit
) {
    /**
     * Used by runOnMain to post work when the caller is off the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created on the first startListening and reused across sessions; destroy drops it, so the
     * next start builds a new one.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * Empty until startListening or updateTargetDhikr sets it.
     */
    private var targetDhikr = ""
    /**
     * Gate for restart: true from a successful startListening until stopListening, destroy or a
     * permission error.
     */
    private var shouldListen = false

    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()

    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: StateFlow<Boolean> = _isSpeaking.asStateFlow()

    private val _soundLevel = MutableStateFlow(0f)
    /**
     * Raw RMS level in dB from onRmsChanged; reset to 0 on error and on stopListening.
     */
    val soundLevel: StateFlow<Float> = _soundLevel.asStateFlow()

    private val _lastDetectedPhrase = MutableStateFlow<String?>(null)
    val lastDetectedPhrase: StateFlow<String?> = _lastDetectedPhrase.asStateFlow()

    // Empty while listening normally; the UI then shows its own listening prompt
    private val _statusText = MutableStateFlow("")
    val statusText: StateFlow<String> = _statusText.asStateFlow()

    private val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-SA")
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
    }

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}

        override fun onBeginningOfSpeech() {
            _isSpeaking.value = true
        }

        override fun onRmsChanged(rmsdB: Float) {
            _soundLevel.value = rmsdB
        }

        override fun onBufferReceived(buffer: ByteArray?) {}

        override fun onEndOfSpeech() {
            _isSpeaking.value = false
        }

        override fun onError(error: Int) {
            _isSpeaking.value = false
            _soundLevel.value = 0f
            if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                // Restarting can't help without the microphone permission
                shouldListen = false
                _isListening.value = false
                _statusText.value = "لا يوجد إذن للمايكروفون / Microphone permission needed"
                return
            }
            // No match, timeout and the like: keep listening
            restart()
        }

        override fun onResults(results: Bundle?) {
            _isSpeaking.value = false
            _statusText.value = ""
            // A null bundle or missing list yields an empty list, so nothing counts but listening
            // still restarts.
            val phrases = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).orEmpty()
            // The first alternative that contains the dhikr counts, once per result
            for (phrase in phrases) {
                val count = ArabicTextNormalizer.countMatches(phrase, targetDhikr)
                // onRecognized is never called with a zero count.
                if (count > 0) {
                    _lastDetectedPhrase.value = phrase
                    onRecognized(count, phrase)
                    break
                }
            }
            // Restarts whether or not a match was found; restart itself checks shouldListen.
            restart()
        }

        override fun onPartialResults(partialResults: Bundle?) {
            // Shown only, never counted: the final result counts it
            val partial = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                ?.firstOrNull()
            // Blank partials leave the previous status text in place.
            if (!partial.isNullOrBlank()) _statusText.value = "… $partial"
        }

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    fun updateTargetDhikr(text: String) {
        // Leaves the running session alone; onResults reads the new target from the next final
        // result on.
        targetDhikr = text
    }

    fun isAvailable(): Boolean = SpeechRecognizer.isRecognitionAvailable(context)

    fun startListening(target: String) {
        // Set before the main-thread hop, so it is in place even when the block is posted.
        targetDhikr = target
        runOnMain {
            if (!isAvailable()) {
                shouldListen = false
                _isListening.value = false
                _statusText.value = "التعرف على الصوت غير متاح / Speech recognition unavailable"
                return@runOnMain
            }
            // Reuses the existing recogniser; the listener is attached only when one is created.
            val sr = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
                it.setRecognitionListener(listener)
                recognizer = it
            }
            shouldListen = true
            _isListening.value = true
            // A new session clears the previously detected phrase.
            _lastDetectedPhrase.value = null
            _statusText.value = ""
            sr.startListening(recognizerIntent)
        }
    }

    fun stopListening() {
        runOnMain {
            shouldListen = false
            // cancel, unlike destroy, keeps the recogniser for the next startListening;
            // shouldListen is cleared first so a late callback does not restart.
            recognizer?.cancel()
            _isListening.value = false
            _isSpeaking.value = false
            _soundLevel.value = 0f
            _lastDetectedPhrase.value = null
            _statusText.value = ""
        }
    }

    fun destroy() {
        runOnMain {
            shouldListen = false
            // A destroyed recogniser can't be reused, so it is dropped and the next startListening
            // creates a new one.
            recognizer?.destroy()
            recognizer = null
            _isListening.value = false
            _isSpeaking.value = false
        }
    }

    // Listens again on the same recogniser while listening is on
    private fun restart() {
        if (!shouldListen) return
        // Does nothing once destroy has set the recogniser to null.
        recognizer?.startListening(recognizerIntent)
    }

    // SpeechRecognizer must be created and driven on the main thread
    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs at once; otherwise it is posted, so its state changes
        // are not yet visible when the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
