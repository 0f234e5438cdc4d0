/*
 * Checks when the screensaver overlay appears and goes away, driven only by time and input. idle()
 * moves the main looper's clock, which the view model's idle timer follows. touch() and key events
 * pass through MainActivity's dispatch methods, as real input would. The dhikr rotation runs on
 * Compose's main clock instead, and the preview test reads colours and sizes back from the drawn
 * text's layout.
 */
package com.example

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import com.example.ui.components.AmbientAthkarRegistry
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The ambient screensaver: idle timer in the view model, overlay on MainActivity's screen. The view
 * model's package is instrumented so that its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", instrumentedPackages = ["com.example.ui.viewmodel"])
class ScreensaverTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The database reset runs when the chain is applied, before the compose rule launches
     * MainActivity, so every test starts from the same data.
     */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ -> resetDatabase(); base }.around(compose)

    private val vm get() = compose.activity.viewModelForTest()
    private val overlay get() = compose.onNodeWithTag("ambient_cockpit_screensaver")

    // Passes idle time on the view model's clock (the main looper)
    private fun idle(seconds: Long) {
        // Advancing the paused main looper moves its clock forward and runs every task due within
        // that span, and the idle timer reads that clock; waitForIdle then lets Compose draw the
        // result.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
        compose.waitForIdle()
    }

    private fun touch() {
        // A down and up pair at (600, 300), well inside the 1280×720 dp window, sent through the
        // activity so its input handling sees it; both events use the current uptime.
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            compose.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, it, 600f, 300f, 0))
        }
        compose.waitForIdle()
    }

    private fun SemanticsNodeInteraction.layout(): TextLayoutResult {
        val results = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the node's laid-out text, whose input
        // style holds the colour and font size actually used; the !! fails the test if the node
        // lacks the action.
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results.first()
    }

    @Test
    fun showsAfterTheTimeoutNotBeforeAndRotatesTheDhikr() {
        compose.awaitLoaded()
        // The first 110 s stay under the timeout; 11 more bring the total to 121 s, past it.
        idle(110) // default timeout 120 s
        overlay.assertDoesNotExist()
        idle(11)
        overlay.assertExists()
        compose.onNodeWithText(AmbientAthkarRegistry.ITEMS[0].first).assertExists()
        // Rotation follows Compose's clock, not the looper: 20 s of it is enough to move from the
        // first item to the second.
        compose.mainClock.advanceTimeBy(20_000)
        compose.onNodeWithText(AmbientAthkarRegistry.ITEMS[1].first).assertExists()
        compose.onNodeWithText(AmbientAthkarRegistry.ITEMS[0].first).assertDoesNotExist()
    }

    @Test
    fun touchOrKeyDismissesItAndRestartsTheIdleTime() {
        compose.awaitLoaded()
        idle(121)
        overlay.assertExists()
        compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        compose.waitForIdle()
        overlay.assertDoesNotExist()
        // After dismissal the count restarts: the touch after 100 s resets it again, so 100 more
        // stay short of 120 even though 200 s have passed since the key, and 21 more reach 121.
        idle(100)
        touch() // not showing: only restarts the idle time
        idle(100)
        overlay.assertDoesNotExist()
        idle(21)
        overlay.assertExists()
        touch()
        overlay.assertDoesNotExist()
    }

    @Test
    fun neverShowsWhileAudioPlaysOrWhenDisabled() {
        compose.awaitLoaded()
        // A ten-minute (600 000 ms) clip with no preparation delay keeps playing through the whole
        // 200 s wait.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clip.mp3"), ShadowMediaPlayer.MediaInfo(600_000, 0))
        vm.togglePlaySupplicationAudio(vm.uiState.value.supplications.first().copy(audioPath = "/clip.mp3"))
        idle(200)
        overlay.assertDoesNotExist()
        // The idle time counts from the end of playback
        vm.stopSupplicationAudio()
        idle(100)
        overlay.assertDoesNotExist()
        idle(21)
        overlay.assertExists()

        touch()
        vm.onUpdateSettings(vm.uiState.value.settings.copy(screensaverEnabled = false))
        idle(300)
        overlay.assertDoesNotExist()
    }

    @Test
    fun previewButtonShowsItAtOnceInTheChosenColoursAndSizes() {
        compose.awaitLoaded()
        vm.onUpdateSettings(
            vm.uiState.value.settings.copy(
                screensaverTextColor = "#B2DFDB", screensaverTextSizeScale = 1.5f,
                screensaverClockColor = "#82B1FF", screensaverClockSizeScale = 0.6f
            )
        )
        compose.onNodeWithTag("settings_button").performClick()
        compose.onNodeWithTag("screensaver_preview_button").performScrollTo().performClick()
        compose.waitForIdle()
        overlay.assertExists()
        compose.onNodeWithTag("settings_modal").assertDoesNotExist()

        // The unmerged tree finds the Text node itself, with its layout action; Color(0xFFB2DFDB)
        // is the opaque form of "#B2DFDB".
        val dhikr = compose.onNodeWithText(AmbientAthkarRegistry.ITEMS[0].first, useUnmergedTree = true).layout().layoutInput.style
        assertEquals(Color(0xFFB2DFDB), dhikr.color)
        assertEquals(48.sp, dhikr.fontSize)
        // The clock is any text node whose whole text is five characters with a colon in the
        // middle, such as 10:30.
        val clock = compose.onNode(SemanticsMatcher("clock") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("..:..").matches(it.text) } == true
        }, useUnmergedTree = true).layout().layoutInput.style
        assertEquals(Color(0xFF82B1FF), clock.color)
    }
}
