/*
 * Changes settings through the settings modal and checks three things: that the live state
 * changes, that the screen reflects the change at once, and that a second MainActivity reads the
 * same values back. The rule resets the database and writes the lifetime press count into the
 * achievements preferences before the activity starts. This sets which ring styles are locked and
 * where the progress display starts. click() scrolls the modal's vertical column to a tagged
 * control before pressing it. Direction checks compare node left edges in root pixels.
 */
package com.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AchievementsVault
import com.example.data.model.AppSettings
import com.example.data.model.BackgroundOption
import com.example.data.model.ButtonSize
import com.example.data.model.CounterRingStyle
import com.example.data.model.HapticIntensity
import com.example.data.model.ThemeMode
import com.example.ui.theme.TasbeehAutomotiveTheme
import com.example.ui.theme.oledBlack
import com.example.ui.theme.slateDarkBg
import com.example.ui.viewmodel.TasbeehViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class SettingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // Every test starts with 1500 lifetime presses (EMERALD_GLOW unlocked, PULSE_RING locked);
    // the progress test starts one press short of the 5000 milestone.
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, d ->
        resetDatabase()
        // The test method's name picks the starting count; commit() writes it synchronously,
        // before the compose rule launches the activity.
        val lifetime = if (d.methodName.startsWith("progress")) 4999L else 1500L
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences(AchievementsVault.VAULT_PREF_NAME, Context.MODE_PRIVATE)
            .edit().putLong(AchievementsVault.KEY_LIFETIME_PRESSES, lifetime).commit()
        base
    }.around(compose)

    /**
     * Read anew on each access, so it reflects the current state.
     */
    private val settings get() = compose.activity.viewModelForTest().uiState.value.settings
    // A second MainActivity gets its own view model, which reads the saved preferences anew
    private fun freshStartSettings(): AppSettings = ActivityScenario.launch(MainActivity::class.java).use { s ->
        lateinit var vm: TasbeehViewModel
        s.onActivity { vm = it.viewModelForTest() }
        // A non-null activeDhikr is taken as the second screen having loaded; use closes that
        // scenario once its settings are read.
        compose.waitUntil(10_000) { vm.uiState.value.activeDhikr != null }
        vm.uiState.value.settings
    }
    /**
     * The unmerged tree lets tags on nodes merged into a parent still be found.
     */
    private fun tag(t: String) = compose.onNodeWithTag(t, useUnmergedTree = true)
    // Scrolls the modal's own column (a chip's horizontal row is left alone) and clicks
    private fun click(t: String) {
        // Exactly one node must match: the vertically scrolling container inside the modal; rows
        // that scroll sideways have no VerticalScrollAxisRange.
        compose.onNode(hasScrollAction() and hasAnyAncestor(hasTestTag("settings_modal")) and
            SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasTestTag(t))
        tag(t).performClick()
        compose.waitForIdle()
    }
    private fun close() { tag("settings_close_button").performClick(); compose.waitForIdle() }
    private fun openSettings() { tag("settings_button").performClick(); tag("settings_modal").assertIsDisplayed() }
    private fun left(t: String) = tag(t).fetchSemanticsNode().boundsInRoot.left
    private fun SemanticsNodeInteraction.textColor(): Color {
        val out = mutableListOf<TextLayoutResult>()
        // The first layout result's style colour is the colour the text is drawn in.
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(out)
        return out[0].layoutInput.style.color
    }

    @Test
    fun changedSettingsShowAtOnceAndSurviveAFreshStart() {
        compose.awaitLoaded()
        openSettings()
        // Taken before the theme change, to show that the already open modal recolours at once.
        val colorBefore = tag("settings_lifetime_total").textColor()
        click("setting_theme_golden_amber")
        click("setting_background_dark_carbon")
        click("setting_buttonSize_medium")
        click("setting_haptic_strong")
        // Each of these toggles flips once, giving soundFeedback false and swapPaneLayout true
        // below.
        click("setting_soundFeedback")
        click("setting_swapPaneLayout")
        click("setting_screensaverTimeout_30")
        click("setting_screensaverClockColor_4DD0C8")
        // The slider is set through its SetProgress semantics action rather than a drag.
        tag("setting_dhikrFontSizeScale").performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
        compose.waitForIdle()
        assertNotEquals(colorBefore, tag("settings_lifetime_total").textColor())

        // Fields not named here keep AppSettings' defaults.
        val expected = AppSettings(
            themeMode = ThemeMode.GOLDEN_AMBER, backgroundOption = BackgroundOption.DARK_CARBON,
            buttonSize = ButtonSize.MEDIUM, hapticIntensity = HapticIntensity.STRONG, soundFeedback = false,
            swapPaneLayout = true, screensaverTimeoutSeconds = 30, screensaverClockColor = "#4DD0C8",
            dhikrFontSizeScale = 1.5f
        )
        assertEquals(expected, settings)
        close()
        compose.onNodeWithTag("settings_modal").assertDoesNotExist()
        // The second activity gets the same values, so they were saved and not only held in
        // memory.
        assertEquals(expected, freshStartSettings())
    }

    @Test
    fun languageSwitchFlipsTextsAndDirection() {
        compose.awaitLoaded()
        // Arabic: counter pane on the right, the close button on the dialog's left
        assertTrue(left("settings_button") > left("add_supplication_button"))
        openSettings()
        compose.onNode(hasText("الإعدادات") and hasAnyAncestor(hasTestTag("settings_modal"))).assertExists()
        // The 100 px margin still places the close button on the dialog's left, near the total's
        // left edge.
        assertTrue(left("settings_close_button") < left("settings_lifetime_total") + 100f)
        close()
        assertManagerCloseOnThe(leftSide = true, title = "إدارة العدادات")
        openSettings()

        click("setting_language_en")
        compose.onNode(hasText("Settings") and hasAnyAncestor(hasTestTag("settings_modal"))).assertExists()
        // In English the close button lies more than 600 px right of the total's left edge, at the
        // dialog's far end.
        assertTrue(left("settings_close_button") > left("settings_lifetime_total") + 600f)
        close()
        assertTrue(left("settings_button") < left("add_supplication_button"))
        compose.onNodeWithText("الإعدادات", useUnmergedTree = true).assertDoesNotExist()
        assertManagerCloseOnThe(leftSide = false, title = "Manage Counters")
        assertEquals("en", freshStartSettings().language)
    }

    // The counter manager is a plain Dialog: its direction comes from the screen's
    private fun assertManagerCloseOnThe(leftSide: Boolean, title: String) {
        tag("manager_button").performClick()
        compose.onNodeWithText(title).assertExists()
        val dialog = tag("counter_manager_dialog").fetchSemanticsNode().boundsInRoot
        // A left edge before the dialog's centre means the close button is on the left side.
        assertEquals(leftSide, left("counter_manager_close") < dialog.center.x)
        tag("counter_manager_close").performClick()
        compose.waitForIdle()
    }

    @Test
    fun lockedRingStyleIsRefusedAndUnlockedOneIsAppliedAndKept() {
        compose.awaitLoaded()
        openSettings()
        // At 1500 presses only the 5000 lock label shows; no style that costs 1000 is still
        // locked.
        compose.onNodeWithText("مقفل (5000)", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("مقفل (1000)", useUnmergedTree = true).assertDoesNotExist()

        click("ring_style_pulse_ring")
        // The refusal message is polled for up to 5 s, since it can appear after the click
        // returns.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("مظهر مقفل! يتطلب 5000 تسبيحة"))
                .fetchSemanticsNodes().isNotEmpty()
        }
        // Refused: the style stays CLASSIC both in memory and in what a fresh start reads.
        assertEquals(CounterRingStyle.CLASSIC, settings.counterRingStyle)
        assertEquals(CounterRingStyle.CLASSIC, freshStartSettings().counterRingStyle)

        click("ring_style_emerald_glow")
        assertEquals(CounterRingStyle.EMERALD_GLOW, settings.counterRingStyle)
        assertEquals(CounterRingStyle.EMERALD_GLOW, freshStartSettings().counterRingStyle)
    }

    @Test
    fun progressShowsLifetimeTotalAndPointsAfterACount() {
        compose.awaitLoaded()
        openSettings()
        // Starting from 4999, one tap reaches 5000, and the points shown go from 1 to 2.
        tag("settings_lifetime_total").assertTextEquals("إجمالي التسبيحات: 4999")
        tag("settings_points").assertTextEquals("النقاط: 1")
        close()
        tag("primary_tap_button").performClick()
        compose.waitForIdle()
        // That tap reaches the 5000 milestone, so its celebration is dismissed before settings is
        // reopened.
        compose.activity.viewModelForTest().dismissMilestoneCelebration()
        openSettings()
        tag("settings_lifetime_total").assertTextEquals("إجمالي التسبيحات: 5000")
        tag("settings_points").assertTextEquals("النقاط: 2")
    }

    @Test
    fun pickedCustomImageSetsOptionAndUriAndIsDrawn() {
        compose.awaitLoaded()
        openSettings()
        click("setting_customBackgroundImageUri")
        val shadow = shadowOf(compose.activity)
        // The custom image option starts a content picker for a result; the test answers it with a
        // media URI, as a user's pick would.
        val started = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        val uri = Uri.parse("content://media/external/images/media/42")
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()

        assertEquals(BackgroundOption.CUSTOM_IMAGE, settings.backgroundOption)
        assertEquals(uri.toString(), settings.customBackgroundImageUri)
        assertEquals(uri.toString(), freshStartSettings().customBackgroundImageUri)
        compose.onNodeWithContentDescription("Custom Background").assertExists()
    }

    @Test
    fun eachThemeModeGivesItsOwnColourScheme() {
        compose.awaitLoaded()
        val schemes = mutableMapOf<ThemeMode, ColorScheme>()
        // setContent replaces the screen with one theme call per mode; each call records
        // MaterialTheme.colorScheme for its mode during composition.
        compose.activity.setContent {
            ThemeMode.values().forEach { mode ->
                TasbeehAutomotiveTheme(mode) { schemes[mode] = MaterialTheme.colorScheme }
            }
        }
        compose.waitForIdle()
        // Four distinct primaries and four distinct backgrounds: no two modes share either colour.
        assertEquals(4, schemes.values.map { it.primary }.toSet().size)
        assertEquals(4, schemes.values.map { it.background }.toSet().size)
        assertEquals(oledBlack, schemes.getValue(ThemeMode.NIGHT_OLED).background)
        assertEquals(slateDarkBg, schemes.getValue(ThemeMode.SLATE_DARK).background)
        // Luminance above 0.5 marks a light background; below 0.1, a near-black one.
        assertTrue(schemes.getValue(ThemeMode.CLEAN_DAY).background.luminance() > 0.5f)
        assertTrue(schemes.getValue(ThemeMode.GOLDEN_AMBER).background.luminance() < 0.1f)
    }
}
