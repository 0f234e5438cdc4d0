/*
 * Exercises hands-free counting end to end on Robolectric. Every test resets the singletons, waits
 * for seeded data, and optionally grants RECORD_AUDIO and registers a fake recognition service. It
 * then flips the hands-free switch. Recogniser callbacks are fired through the latest
 * ShadowSpeechRecognizer. The main looper is idled afterwards so the view model and Compose tree
 * have reacted before anything is asserted. The shadow's private state is reached by reflection,
 * both to get the listener and to blank the last start intent, which is how restarts are detected.
 */
package com.example

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.local.TasbeehDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Hands-free counting through the toggle, the view model and Robolectric's recogniser shadow. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class VoiceCounterTest {
    /**
     * Not annotated as a rule itself, because it must run inside the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule runs resetDatabase before the compose rule launches MainActivity. Reversing
     * the order would let the new activity reuse the previous test's cached singletons.
     */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ -> resetDatabase(); base }.around(compose)

    /**
     * A getter, so every use re-reads the view model of the current activity.
     */
    private val vm get() = compose.activity.viewModelForTest()

    /**
     * Waits for loaded data first and sets up permission and recogniser before toggle, since
     * toggling is where the tests expect the app to check both.
     */
    private fun start(recogniserInstalled: Boolean = true, granted: Boolean = true) {
        compose.awaitLoaded()
        if (granted) shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        if (recogniserInstalled) {
            // Registering a service for RecognitionService.SERVICE_INTERFACE is what lets the
            // package manager report a speech recogniser as present.
            val info = ResolveInfo().apply {
                serviceInfo = ServiceInfo().apply { packageName = "org.speech"; name = "org.speech.Service" }
            }
            shadowOf(compose.activity.packageManager)
                .addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), info)
        }
        toggle()
    }

    // The switch inside the hands-free bar
    private fun toggle() {
        compose.onNode(hasClickAction() and hasAnyAncestor(hasTestTag("hands_free_status_bar"))).performClick()
        // Idling the looper runs work posted by the click, such as starting the recogniser, and
        // waitForIdle then lets Compose recompose.
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
    }

    /**
     * Always the most recently created recogniser, so it follows the app if a new one is made.
     */
    private val recogniser: ShadowSpeechRecognizer
        get() = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    // The shadow's state: the listener it feeds and the intent of the last startListening
    private fun state(): Any = ShadowSpeechRecognizer::class.java.getDeclaredMethod("getState")
        .apply { isAccessible = true }.invoke(recogniser)!!

    private fun stateField(name: String) = state().javaClass.getDeclaredField(name).apply { isAccessible = true }

    /**
     * After this, lastRecognizerIntent stays null until startListening runs again, so a non-null
     * value later proves a restart happened.
     */
    private fun clearLastStart() = stateField("recognizerIntent").set(state(), null)

    /**
     * Packs the phrases, in the given order, under RESULTS_RECOGNITION just as a real recogniser
     * reports them.
     */
    private fun results(vararg phrases: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*phrases))
    }

    private fun say(vararg phrases: String) {
        recogniser.triggerOnResults(results(*phrases))
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
    }

    @Test
    fun resultHoldingTheDhikrTwiceAddsTwoOnScreenAndInDatabase() {
        start()
        assertTrue(vm.uiState.value.isVoiceListening)
        // The start intent must ask for the ar-SA language.
        assertEquals("ar-SA", recogniser.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // Speaking state and sound level show while the user speaks
        val listener = stateField("recognitionListener").get(state()) as RecognitionListener
        listener.onBeginningOfSpeech()
        recogniser.triggerOnRmsChanged(6f)
        compose.waitForIdle()
        compose.onNodeWithText("يتحدث…").assertExists()
        // The RMS value 6f reaches voiceSoundLevel unchanged.
        assertEquals(6f, vm.uiState.value.voiceSoundLevel)
        // A partial result is shown, never counted
        recogniser.triggerOnPartialResults(results("أستغفر الله"))
        listener.onEndOfSpeech()
        // One final result holding the phrase twice should count 2, while the partial result
        // before it adds nothing.
        say("أستغفر الله أستغفر الله")

        assertEquals(2L, vm.uiState.value.cumulativeTotalCount)
        val dao = TasbeehDatabase.getDatabase(compose.activity).tasbeehDao()
        val id = vm.uiState.value.activeDhikr!!.id
        // The write lands in the database later, so the DAO is polled until currentCount reaches 2
        // before totalCount is read.
        compose.waitUntil(5_000) { runBlocking { dao.getDhikrById(id)!!.currentCount } == 2 }
        assertEquals(2L, runBlocking { dao.getDhikrById(id)!!.totalCount })
        // The list comes only from the database flow: once it holds 2, no older emission is pending
        compose.waitUntil(5_000) { vm.uiState.value.dhikrList.first { it.id == id }.currentCount == 2 }
        // The tag sits on a node merged into its parent's semantics, so the unmerged tree is
        // needed to find it.
        compose.onNodeWithTag("counter_number_display", useUnmergedTree = true).assertTextEquals("2")
        compose.onNodeWithText("أستغفر الله أستغفر الله", substring = true).assertExists()
    }

    @Test
    fun resultWithoutTheActiveDhikrAddsNothingUntilThatDhikrIsPicked() {
        start()
        say("الحمد لله")
        // The phrase does not match the active dhikr, so both counts stay at zero.
        assertEquals(0, vm.uiState.value.activeDhikr!!.currentCount)
        assertEquals(0L, vm.uiState.value.cumulativeTotalCount)

        // Moving to the next dhikr makes the same phrase the active one, and now it counts 1.
        compose.onNodeWithTag("next_dhikr_button").performClick()
        compose.onNodeWithTag("dhikr_arabic_label").assertTextEquals("الحمد لله")
        say("الحمد لله")
        assertEquals(1, vm.uiState.value.activeDhikr!!.currentCount)
    }

    @Test
    fun listeningRestartsAfterResultsAndErrorsUntilStopped() {
        start()
        clearLastStart()
        say("كلام آخر")
        // A final result must be followed by a fresh startListening.
        assertNotNull(recogniser.lastRecognizerIntent)

        clearLastStart()
        // A no-match error also restarts and leaves listening on.
        recogniser.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertNotNull(recogniser.lastRecognizerIntent)
        assertTrue(vm.uiState.value.isVoiceListening)

        toggle()
        assertFalse(vm.uiState.value.isVoiceListening)
        compose.onNodeWithText("التحكم الصوتي متوقف").assertExists()
        clearLastStart()
        // Once stopped, an error must not start listening again.
        recogniser.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        assertNull(recogniser.lastRecognizerIntent)
    }

    @Test
    fun permissionErrorStopsListeningWithMessage() {
        start()
        clearLastStart()
        // Unlike no-match, a permission error turns listening off without a restart and leaves a
        // status message.
        recogniser.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
        ShadowLooper.idleMainLooper()
        assertNull(recogniser.lastRecognizerIntent)
        assertFalse(vm.uiState.value.isVoiceListening)
        assertTrue(vm.uiState.value.voiceStatusText.isNotEmpty())
    }

    @Test
    fun missingPermissionIsAskedForAndTheGrantStartsListening() {
        start(granted = false)
        assertFalse(vm.uiState.value.isVoiceListening)
        // ShadowActivity records the requestPermissions call made when the switch was flipped
        // without the grant.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // The grant is applied before the result is delivered, so any recheck inside the callback
        // sees it.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        @Suppress("DEPRECATION")
        compose.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)
        )
        ShadowLooper.idleMainLooper()
        assertTrue(vm.uiState.value.isVoiceListening)
    }

    @Test
    fun noRecogniserLeavesListeningOffWithMessage() {
        // With no resolve info registered, recognition is unavailable, so flipping the switch only
        // shows the English message and the stopped label.
        start(recogniserInstalled = false)
        assertFalse(vm.uiState.value.isVoiceListening)
        assertTrue(vm.uiState.value.voiceStatusText.contains("Speech recognition unavailable"))
        compose.onNodeWithText("التحكم الصوتي متوقف").assertExists()
    }
}
