/*
 * Covers the counting pane on the main screen: taps, goals and their celebration, reset by hold or
 * by confirm, switching dhikr, hardware and media keys, voice results, and lifetime milestones
 * with their cards. Each test starts on seeded dhikr 1 in a reset database. Checks compare the
 * stored row, the view model's state, the number on screen, and the lifetime totals in the
 * achievements preferences. Timed behaviour is driven by moving the Robolectric main looper
 * forward by set amounts.
 */
package com.example

import android.content.ContentUris
import android.content.Intent
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.example.data.local.TasbeehDatabase
import com.example.data.model.AppSettings
import com.example.data.model.ButtonSize
import com.example.util.VoiceCounterManager
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class CounterPaneTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ -> resetDatabase(); base }.around(compose)

    private val vm get() = compose.activity.viewModelForTest()
    /**
     * Mode 0 is MODE_PRIVATE. The keys read below hold the lifetime press count and the unlocked
     * badges.
     */
    private val vault get() = compose.activity.getSharedPreferences("hasanat_achievements_vault", 0)
    /**
     * Always reads dhikr 1, the active one after a reset. !! makes a missing row fail at once.
     */
    private fun row() = runBlocking { TasbeehDatabase.getDatabase(compose.activity).tasbeehDao().getDhikrById(1)!! }
    /**
     * Waits until both the current count and the lifetime total of the stored row match.
     */
    private fun awaitRow(current: Int, total: Long) =
        compose.waitUntil(5_000) { row().let { it.currentCount == current && it.totalCount == total } }
    private fun tag(t: String) = compose.onNodeWithTag(t)
    private fun shown(t: String) = compose.onAllNodes(hasTestTag(t)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads the number's own node instead of a merged parent, so assertTextEquals sees only the
     * number.
     */
    private fun num() = compose.onNodeWithTag("counter_number_display", useUnmergedTree = true)
    private fun tap() = tag("primary_tap_button").performClick()
    private fun reset() = tag("reset_counter_button")
    /**
     * Runs main-looper work due within ms, such as delayed celebration or modal timers, then lets
     * Compose settle.
     */
    private fun idle(ms: Long) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); compose.waitForIdle() }
    /**
     * Applies f to the current settings, so only the fields it changes differ.
     */
    private fun settings(f: (AppSettings) -> AppSettings) { vm.onUpdateSettings(f(vm.uiState.value.settings)); compose.waitForIdle() }

    @Test
    fun tapCountsOnScreenInDatabaseAndLifetime() {
        compose.awaitLoaded()
        tap()
        awaitRow(1, 1)
        num().assertTextEquals("1")
        assertEquals(1L, vault.getLong("lifetime_tasbeeh_presses", 0))
        // FULL_PANE: a free spot counts, the ring still counts once
        settings { it.copy(buttonSize = ButtonSize.FULL_PANE) }
        // With FULL_PANE, a tap on the label counts as well. Total: 1 earlier, plus the label,
        // plus this tap, is 3.
        tag("dhikr_arabic_label").performClick()
        tap()
        awaitRow(3, 3)
        num().assertTextEquals("3")
    }

    @Test
    fun reachingGoalExactlyCelebratesForAboutTwoSeconds() {
        compose.awaitLoaded()
        // Goal 2. Only the tap that lands exactly on 2 starts the celebration. The third tap, past
        // the goal, does not start it again.
        vm.onUpdateTargetGoal(2)
        tap()
        assertFalse(vm.uiState.value.isGoalCelebration)
        tap()
        assertTrue(vm.uiState.value.isGoalCelebration)
        // Still on after 2000 ms and off by 2300 ms, which pins the celebration's length between
        // the two.
        idle(2_000)
        assertTrue(vm.uiState.value.isGoalCelebration)
        idle(300)
        assertFalse(vm.uiState.value.isGoalCelebration)
        tap()
        assertFalse(vm.uiState.value.isGoalCelebration)
    }

    @Test
    fun holdResetsAfter800msAndTapResetAsksFirst() {
        compose.awaitLoaded()
        repeat(3) { tap() }
        awaitRow(3, 3)
        // With hold-to-reset on, a plain click does not reset, so the count stays 3.
        reset().performClick()
        num().assertTextEquals("3")
        // The hold is timed by the wall clock
        reset().performTouchInput { down(center) }
        // Two frames with 100 ms of real time between them leave the hold part way done. The ring
        // shows a percentage from 1 to 99 while the count is still unchanged.
        compose.mainClock.advanceTimeBy(16)
        Thread.sleep(100)
        compose.mainClock.advanceTimeBy(16)
        val pct = compose.onNode(hasAnyAncestor(hasTestTag("reset_counter_button")) and hasText("%", true))
            .fetchSemanticsNode().config[SemanticsProperties.Text][0].text
        // dropLast(1) strips the "%" sign before parsing the number.
        assertTrue(pct, pct.dropLast(1).toInt() in 1..99)
        num().assertTextEquals("3")
        // Up to 60 rounds of 50 ms, at most about 3 s of real time. Each round stops being useful
        // once the count reaches 0.
        repeat(60) { if (vm.uiState.value.activeDhikr?.currentCount != 0) { Thread.sleep(50); compose.mainClock.advanceTimeBy(16) } }
        reset().performTouchInput { up() }
        // Reset clears the current count to 0 but leaves the total at 3.
        awaitRow(0, 3)
        num().assertTextEquals("0")

        // Without hold-to-reset a tap asks first
        settings { it.copy(holdToReset = false) }
        // The tap makes it 1. Cancel keeps 1, and confirming resets it to 0 while the total grows
        // to 4.
        tap()
        reset().performClick()
        compose.onNodeWithText("إلغاء").performClick()
        num().assertTextEquals("1")
        reset().performClick()
        compose.onNode(hasText("تصفير") and hasClickAction()).performClick()
        awaitRow(0, 4)
        num().assertTextEquals("0")
    }

    @Test
    fun arrowsWrapAndDropdownPickIsRestoredOnFreshStart() {
        compose.awaitLoaded()
        // Previous from the first dhikr wraps to the last one. Next wraps back to the first.
        tag("previous_dhikr_button").performClick()
        tag("dhikr_arabic_label").assertTextEquals("اللهم صلِّ على محمد")
        tag("next_dhikr_button").performClick()
        tag("dhikr_arabic_label").assertTextEquals("أستغفر الله")
        tag("dhikr_selector_dropdown").performClick()
        (1..6).forEach { assertTrue("option $it", shown("dhikr_option_$it")) }
        tag("dhikr_option_4").performClick()
        tag("dhikr_arabic_label").assertTextEquals("لا حول ولا قوة إلا بالله")
        // Fresh start: a new view model
        compose.activity.viewModelStore.clear()
        compose.activityRule.scenario.recreate()
        compose.awaitLoaded()
        assertEquals(4L, vm.uiState.value.activeDhikr?.id)
        tag("dhikr_arabic_label").assertTextEquals("لا حول ولا قوة إلا بالله")
    }

    @Test
    fun goalMenuStoresGoalAndUnlimitedShowsInfinity() {
        compose.awaitLoaded()
        tag("goal_selector_button").performClick()
        tag("goal_option_500").performClick()
        // The goal shows on screen at once. The stored row is awaited separately.
        compose.onNodeWithText("/ 500").assertExists()
        compose.waitUntil(5_000) { row().targetGoal == 500 }
        tag("goal_selector_button").performClick()
        tag("goal_option_0").performClick()
        compose.waitUntil(5_000) { row().targetGoal == 0 }
        // After choosing unlimited, exactly two nodes show "∞".
        assertEquals(2, compose.onAllNodes(hasText("∞")).fetchSemanticsNodes().size)
    }

    @Test
    fun wheelAndMediaKeysCountFirstPressOnlyWhenEnabled() {
        compose.awaitLoaded()
        val a = compose.activity
        // Builds a KeyEvent with the given action, key code and repeat count. Down time and event
        // time are both 0.
        fun key(code: Int, repeat: Int = 0, action: Int = KeyEvent.ACTION_DOWN) = KeyEvent(0, 0, action, code, repeat)
        // The system path into the session
        val session = MainActivity::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(a)
        val dispatch = MediaSession::class.java.getDeclaredMethod("dispatchMediaButton", RemoteUserInfo::class.java, Intent::class.java)
        fun media(e: KeyEvent) = dispatch.apply { isAccessible = true }.invoke(session, RemoteUserInfo("ui", 1, 1000),
            Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, e))
        fun counted(n: Int) {
            // Runs briefly due looper work, then waits until both the row and the view model hold
            // n.
            idle(10); compose.waitUntil(5_000) { row().currentCount == n && vm.uiState.value.activeDhikr!!.currentCount == n }
        }
        val next = KeyEvent.KEYCODE_MEDIA_NEXT
        val hook = KeyEvent.KEYCODE_HEADSETHOOK
        val play = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE

        // Only the first ACTION_DOWN of a press counts. Repeats and ACTION_UP leave the count
        // unchanged. The three keys reach the app through dispatchKeyEvent, onKeyDown and the
        // media session.
        assertTrue(a.dispatchKeyEvent(key(next)))
        counted(1)
        a.dispatchKeyEvent(key(next, repeat = 1))
        a.dispatchKeyEvent(key(next, action = KeyEvent.ACTION_UP))
        counted(1)
        assertTrue(a.onKeyDown(hook, key(hook)))
        counted(2)
        a.onKeyDown(hook, key(hook, repeat = 2))
        counted(2)
        media(key(play))
        counted(3)
        media(key(play, repeat = 1))
        media(key(play, action = KeyEvent.ACTION_UP))
        counted(3)

        // With steering wheel buttons disabled, none of the three paths counts, so the count stays
        // at 3.
        settings { it.copy(steeringWheelButtonsEnabled = false) }
        a.dispatchKeyEvent(key(next))
        a.onKeyDown(hook, key(hook))
        media(key(play))
        counted(3)
    }

    @Test
    fun voiceResultWithThreeMatchesAddsThreeEverywhere() {
        compose.awaitLoaded()
        // Reads the manager's private recognition listener so that results can be fed straight in,
        // without a real speech recognizer.
        val listener = VoiceCounterManager::class.java.getDeclaredField("listener")
            .apply { isAccessible = true }.get(vm.voiceCounterManager) as RecognitionListener
        listener.onResults(Bundle().apply {
            // One recognised string holding the phrase three times must add 3 to the row, the
            // screen and the lifetime total.
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("أستغفر الله أستغفر الله استغفر الله"))
        })
        awaitRow(3, 3)
        compose.waitUntil(5_000) { vm.uiState.value.activeDhikr?.currentCount == 3 }
        num().assertTextEquals("3")
        assertEquals(3L, vault.getLong("lifetime_tasbeeh_presses", 0))
    }

    @Test
    fun milestoneAt1000ShowsTierOneRecordsBadgeAndCloses() {
        compose.awaitLoaded()
        // 999 plus this tap makes 1000, the first milestone. commit() writes synchronously, so the
        // tap reads 999.
        vault.edit().putLong("lifetime_tasbeeh_presses", 999).commit()
        tap()
        tag("milestone_title").assertTextEquals("بداية النور")
        compose.onNodeWithText("+1 نقاط").assertExists()
        // The milestone records badge "1" and awards 1 point.
        assertEquals(setOf("1"), vault.getStringSet("unlocked_milestone_badges", null))
        assertEquals(1, vm.uiState.value.totalEarnedPoints)
        tag("milestone_close_button").performClick()
        assertFalse(shown("milestone_celebration_modal"))
        // Tier 2 closes by itself after 3.5 s
        vault.edit().putLong("lifetime_tasbeeh_presses", 4999).commit()
        tap()
        tag("milestone_title").assertTextEquals("أنس القلوب")
        idle(3_400)
        assertTrue(shown("milestone_celebration_modal"))
        idle(200)
        assertFalse(shown("milestone_celebration_modal"))
    }

    @Test
    fun milestoneCardIsSavedToGalleryAndShared() {
        compose.awaitLoaded()
        val resolver = shadowOf(compose.activity.contentResolver)
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // No media provider here: rows 1 and 2 go to these streams
        resolver.setNextDatabaseIdForInserts(0)
        // Registers output streams for the two item URIs the inserts will return, so the bytes the
        // app writes into each image are captured.
        val files = (1L..2L).map { ByteArrayOutputStream().also { o -> resolver.registerOutputStream(ContentUris.withAppendedId(images, it), o) } }
        vault.edit().putLong("lifetime_tasbeeh_presses", 999).commit()
        tap()

        tag("save_milestone_card_button").performClick()
        idle(10)
        assertEquals("تم حفظ وسام بداية النور في المعرض بنجاح ✨", ShadowToast.getTextOfLatestToast())
        // After the first save, exactly one insert has gone to the external images collection.
        assertEquals(images, resolver.insertStatements.single().uri)
        assertTrue(files[0].size() > 0)

        tag("milestone_card_preview").performClick()
        tag("save_fullscreen_card_button").performClick()
        idle(10)
        assertEquals("تم حفظ البطاقة بنجاح في المعرض", ShadowToast.getTextOfLatestToast())
        assertTrue(files[1].size() > 0)
        tag("close_fullscreen_card_button").performClick()

        tag("share_milestone_card_button").performClick()
        // Sharing starts a chooser through the application context. Its inner send intent carries
        // the card as a content URI named after tier 1.
        val send = shadowOf(compose.activity.application).nextStartedActivity
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("content://com.example.provider/shared_images/hasanat_tier_1.jpg",
            send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString())
    }
}
