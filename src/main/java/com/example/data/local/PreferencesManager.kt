/*
 * Reads and writes the app's display, input and screensaver settings as one AppSettings value in a
 * private SharedPreferences file, while the lifetime press count and the ring style live in an
 * AchievementsVault. On construction it first copies any legacy cumulative total into the vault
 * and then builds the settings StateFlow from loadSettings, so the ring style's unlock check sees
 * the seeded count. saveSettings is the only method that updates that flow; loadSettings just
 * returns a fresh snapshot. Reads and writes of the lifetime count go to the vault.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import com.example.data.model.AppSettings
import com.example.data.model.BackgroundOption
import com.example.data.model.ButtonSize
import com.example.data.model.HapticIntensity
import com.example.data.model.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The vault can be passed in, for example to share one instance; by default a new one is built
 * over the same context.
 */
class PreferencesManager(
    context: Context,
    val achievementsVault: AchievementsVault = AchievementsVault(context)
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("tasbeeh_car_prefs", Context.MODE_PRIVATE)

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this block runs before
     * _settingsFlow is built; placed below it, the flow would be seeded with a ring style checked
     * against a count of zero.
     */
    init {
        // Seed initial milestone / lifetime value on fresh upgrades
        val legacyCumulative = prefs.getLong("cumulative_tasbeeh_total", 0L)
        // The vault repeats this same check, so this guard only skips a call that would do
        // nothing.
        if (legacyCumulative > 0L && achievementsVault.lifetimePresses == 0L) {
            achievementsVault.seedInitialLifetimeIfFresh(legacyCumulative)
        }
    }

    private val _settingsFlow = MutableStateFlow(loadSettings())
    val settingsFlow: StateFlow<AppSettings> = _settingsFlow.asStateFlow()

    fun loadSettings(): AppSettings {
        // Each enum is stored by its key; these keys and defaults must match the ones written in
        // saveSettings.
        val themeKey = prefs.getString("theme_mode", ThemeMode.NIGHT_OLED.key) ?: ThemeMode.NIGHT_OLED.key
        val bgKey = prefs.getString("bg_option", BackgroundOption.OLED_BLACK.key) ?: BackgroundOption.OLED_BLACK.key
        val btnSizeKey = prefs.getString("button_size", ButtonSize.GIANT.key) ?: ButtonSize.GIANT.key
        val hapticKey = prefs.getString("haptic_intensity", HapticIntensity.MEDIUM.key) ?: HapticIntensity.MEDIUM.key
        
        val customBgUri = prefs.getString("custom_bg_uri", null)
        val swapPaneLayout = prefs.getBoolean("swap_pane_layout", false)
        // Scale and width floats come back exactly as stored, with no range check.
        val dhikrFontSize = prefs.getFloat("dhikr_font_scale", 1.15f)
        val counterNumberScale = prefs.getFloat("counter_number_scale", 1.25f)
        val supplicationFontSize = prefs.getFloat("supplication_font_scale", 1.1f)
        val soundFeedback = prefs.getBoolean("sound_feedback", true)
        val holdToReset = prefs.getBoolean("hold_to_reset", true)
        val language = prefs.getString("language", "ar") ?: "ar"
        val rightPaneWidth = prefs.getFloat("right_pane_width", 0.4f)
        val rightPaneVisible = prefs.getBoolean("right_pane_visible", true)
        val autoScrollSupplications = prefs.getBoolean("auto_scroll_supplications", false)
        val autoScrollSpeed = prefs.getFloat("auto_scroll_speed", 1.0f)
        val voiceCounterEnabled = prefs.getBoolean("voice_counter_enabled", false)
        val steeringWheelButtonsEnabled = prefs.getBoolean("steering_wheel_buttons_enabled", true)
        val autoPlayAthkarOnStartup = prefs.getBoolean("auto_play_athkar_on_startup", false)
        val screensaverEnabled = prefs.getBoolean("screensaver_enabled", true)
        val screensaverTimeoutSeconds = prefs.getInt("screensaver_timeout_seconds", 120)
        // Colors are stored as hex strings and are not validated here.
        val screensaverClockColor = prefs.getString("screensaver_clock_color", "#FFB74D") ?: "#FFB74D"
        val screensaverTextColor = prefs.getString("screensaver_text_color", "#E2E4E9") ?: "#E2E4E9"
        val screensaverClockSizeScale = prefs.getFloat("screensaver_clock_size_scale", 1.0f)
        val screensaverTextSizeScale = prefs.getFloat("screensaver_text_size_scale", 1.0f)
        
        // Ring style is read from the achievements vault
        val ringStyle = achievementsVault.selectedRingStyle

        return AppSettings(
            themeMode = ThemeMode.values().find { it.key == themeKey } ?: ThemeMode.NIGHT_OLED,
            backgroundOption = BackgroundOption.values().find { it.key == bgKey } ?: BackgroundOption.OLED_BLACK,
            customBackgroundImageUri = customBgUri,
            swapPaneLayout = swapPaneLayout,
            buttonSize = ButtonSize.values().find { it.key == btnSizeKey } ?: ButtonSize.GIANT,
            dhikrFontSizeScale = dhikrFontSize,
            counterNumberScale = counterNumberScale,
            supplicationFontSizeScale = supplicationFontSize,
            hapticIntensity = HapticIntensity.values().find { it.key == hapticKey } ?: HapticIntensity.MEDIUM,
            soundFeedback = soundFeedback,
            holdToReset = holdToReset,
            language = language,
            rightPaneWidthPercent = rightPaneWidth,
            isRightPaneVisible = rightPaneVisible,
            autoScrollSupplications = autoScrollSupplications,
            autoScrollSpeed = autoScrollSpeed,
            voiceCounterEnabled = voiceCounterEnabled,
            steeringWheelButtonsEnabled = steeringWheelButtonsEnabled,
            autoPlayAthkarOnStartup = autoPlayAthkarOnStartup,
            counterRingStyle = ringStyle,
            screensaverEnabled = screensaverEnabled,
            screensaverTimeoutSeconds = screensaverTimeoutSeconds,
            screensaverClockColor = screensaverClockColor,
            screensaverTextColor = screensaverTextColor,
            screensaverClockSizeScale = screensaverClockSizeScale,
            screensaverTextSizeScale = screensaverTextSizeScale
        )
    }

    fun saveSettings(settings: AppSettings) {
        // All fields go into one editor and are committed together by apply(); the ring style is
        // not among them because the vault owns it.
        prefs.edit().apply {
            putString("theme_mode", settings.themeMode.key)
            putString("bg_option", settings.backgroundOption.key)
            // A null URI removes the entry, since putString with null acts as remove, and
            // loadSettings then reads null.
            putString("custom_bg_uri", settings.customBackgroundImageUri)
            putBoolean("swap_pane_layout", settings.swapPaneLayout)
            putString("button_size", settings.buttonSize.key)
            putFloat("dhikr_font_scale", settings.dhikrFontSizeScale)
            putFloat("counter_number_scale", settings.counterNumberScale)
            putFloat("supplication_font_scale", settings.supplicationFontSizeScale)
            putString("haptic_intensity", settings.hapticIntensity.key)
            putBoolean("sound_feedback", settings.soundFeedback)
            putBoolean("hold_to_reset", settings.holdToReset)
            putString("language", settings.language)
            putFloat("right_pane_width", settings.rightPaneWidthPercent)
            putBoolean("right_pane_visible", settings.isRightPaneVisible)
            putBoolean("auto_scroll_supplications", settings.autoScrollSupplications)
            putFloat("auto_scroll_speed", settings.autoScrollSpeed)
            putBoolean("voice_counter_enabled", settings.voiceCounterEnabled)
            putBoolean("steering_wheel_buttons_enabled", settings.steeringWheelButtonsEnabled)
            putBoolean("auto_play_athkar_on_startup", settings.autoPlayAthkarOnStartup)
            putBoolean("screensaver_enabled", settings.screensaverEnabled)
            putInt("screensaver_timeout_seconds", settings.screensaverTimeoutSeconds)
            putString("screensaver_clock_color", settings.screensaverClockColor)
            putString("screensaver_text_color", settings.screensaverTextColor)
            putFloat("screensaver_clock_size_scale", settings.screensaverClockSizeScale)
            putFloat("screensaver_text_size_scale", settings.screensaverTextSizeScale)
            apply()
        }
        
        // Sync selected ring style properly
        achievementsVault.setSelectedRingStyle(settings.counterRingStyle)
        // The flow takes the vault's style rather than the one passed in, since the vault rejects
        // locked styles; e.g. saving a locked style leaves the flow showing the previously stored
        // style, or CLASSIC.
        _settingsFlow.value = settings.copy(counterRingStyle = achievementsVault.selectedRingStyle)
    }
    
    /**
     * Defaults to 1 when nothing is stored; the setter writes asynchronously via apply().
     */
    var lastActiveDhikrId: Long
        get() = prefs.getLong("last_active_dhikr_id", 1L)
        set(id) = prefs.edit().putLong("last_active_dhikr_id", id).apply()

    /**
     * Reads the vault's lifetime count; assigning only seeds it when the vault still holds zero
     * and the value is positive, so setting 10 over an existing 40 leaves 40.
     */
    var cumulativeTasbeehTotal: Long
        get() = achievementsVault.lifetimePresses
        set(total) {
            achievementsVault.seedInitialLifetimeIfFresh(total)
        }

    /**
     * A zero or negative delta changes nothing and returns the current total; otherwise the vault
     * adds it, persists it and emits the new value.
     */
    fun incrementCumulativeTasbeehTotal(delta: Long = 1L): Long {
        return achievementsVault.incrementLifetimePresses(delta)
    }
}
