/*
 * Holds the app's user settings as one immutable value in which every field has a default, so
 * AppSettings() gives a complete starting configuration. As a data class, it gets equality and
 * copy(), so one setting can be changed by copying with a named argument while the others carry
 * over.
 */
package com.example.data.model

/**
 * Colours are stored as hex strings such as "#FFB74D", the screensaver timeout is in seconds (120
 * by default), and customBackgroundImageUri defaults to null.
 */
data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.NIGHT_OLED,
    val backgroundOption: BackgroundOption = BackgroundOption.OLED_BLACK,
    val customBackgroundImageUri: String? = null,
    val swapPaneLayout: Boolean = false,
    val buttonSize: ButtonSize = ButtonSize.GIANT,
    val dhikrFontSizeScale: Float = 1.15f,
    val counterNumberScale: Float = 1.25f,
    val supplicationFontSizeScale: Float = 1.1f,
    val hapticIntensity: HapticIntensity = HapticIntensity.MEDIUM,
    val soundFeedback: Boolean = true,
    val holdToReset: Boolean = true,                 // Long press to reset
    val language: String = "ar",
    val rightPaneWidthPercent: Float = 0.4f,
    val isRightPaneVisible: Boolean = true,
    val autoScrollSupplications: Boolean = false,
    val autoScrollSpeed: Float = 1.0f,
    val voiceCounterEnabled: Boolean = false,
    val steeringWheelButtonsEnabled: Boolean = true,
    val autoPlayAthkarOnStartup: Boolean = false,
    val counterRingStyle: CounterRingStyle = CounterRingStyle.CLASSIC,
    val screensaverEnabled: Boolean = true,
    val screensaverTimeoutSeconds: Int = 120,          // Idle timeout (default 2 mins)
    val screensaverClockColor: String = "#FFB74D",
    val screensaverTextColor: String = "#E2E4E9",
    val screensaverClockSizeScale: Float = 1.0f,
    val screensaverTextSizeScale: Float = 1.0f
)
