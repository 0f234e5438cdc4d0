/*
 * Builds one Material 3 colour scheme per ThemeMode and wraps the given content in MaterialTheme
 * with it. colorSchemeFor maps each mode to a fixed private scheme, and TasbeehAutomotiveTheme
 * asks for it on every call, so a new themeMode swaps the colours of everything inside content.
 * Three schemes start from darkColorScheme and one from lightColorScheme, so any colour role not
 * set here keeps that builder's default.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.data.model.ThemeMode

/**
 * Dark scheme on the pure-black oledBlack background; surface and surfaceVariant are a little
 * lighter, so surfaces still stand apart from the background.
 */
private val NightOledColors = darkColorScheme(
    primary = Color(0xFF4DD0C8),
    onPrimary = Color.Black,
    primaryContainer = Color(0xFF003D3A),
    onPrimaryContainer = Color(0xFFB2F1EC),
    secondary = Color(0xFF80CBC4),
    onSecondary = Color.Black,
    background = oledBlack,
    onBackground = Color(0xFFF2F2F2),
    surface = Color(0xFF0A0A0A),
    onSurface = Color(0xFFF2F2F2),
    surfaceVariant = Color(0xFF1A1A1A),
    onSurfaceVariant = Color(0xFFBDBDBD),
    outline = Color(0xFF5A5A5A),
    error = Color(0xFFFF6B6B),
    onError = Color.Black
)

/**
 * Dark scheme on slateDarkBg, the same colour the main screen paints directly, so the screen and
 * theme backgrounds match.
 */
private val SlateDarkColors = darkColorScheme(
    primary = Color(0xFF82B1FF),
    onPrimary = Color(0xFF0D1B33),
    primaryContainer = Color(0xFF26406B),
    onPrimaryContainer = Color(0xFFD6E3FF),
    secondary = Color(0xFF90A4AE),
    onSecondary = Color(0xFF102027),
    background = slateDarkBg,
    onBackground = Color(0xFFE2E4E9),
    surface = Color(0xFF1E252E),
    onSurface = Color(0xFFE2E4E9),
    surfaceVariant = Color(0xFF2A333E),
    onSurfaceVariant = Color(0xFFB8C0CA),
    outline = Color(0xFF6B7785),
    error = Color(0xFFFF8A80),
    onError = Color(0xFF3B0907)
)

/**
 * The only light scheme: here onBackground and onSurface are dark on light backgrounds, the
 * reverse of the other three.
 */
private val CleanDayColors = lightColorScheme(
    primary = Color(0xFF00695C),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFB2DFDB),
    onPrimaryContainer = Color(0xFF00201C),
    secondary = Color(0xFF455A64),
    onSecondary = Color.White,
    background = Color(0xFFF5F7F8),
    onBackground = Color(0xFF1A1C1E),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF1A1C1E),
    surfaceVariant = Color(0xFFE3E8EB),
    onSurfaceVariant = Color(0xFF40484C),
    outline = Color(0xFF8A969C),
    error = Color(0xFFB3261E),
    onError = Color.White
)

/**
 * Dark scheme with its own background colour rather than one of the shared Color.kt constants.
 */
private val GoldenAmberColors = darkColorScheme(
    primary = Color(0xFFFFB74D),
    onPrimary = Color(0xFF2B1700),
    primaryContainer = Color(0xFF5C3F10),
    onPrimaryContainer = Color(0xFFFFDDB0),
    secondary = Color(0xFFD4AF37),
    onSecondary = Color(0xFF231A00),
    background = Color(0xFF0F0B05),
    onBackground = Color(0xFFF5E9D3),
    surface = Color(0xFF1A140A),
    onSurface = Color(0xFFF5E9D3),
    surfaceVariant = Color(0xFF2A2112),
    onSurfaceVariant = Color(0xFFD8C6A5),
    outline = Color(0xFF8C7445),
    error = Color(0xFFFF8A65),
    onError = Color(0xFF3A0B00)
)

/**
 * The when has no else branch and lists every mode, so adding a ThemeMode fails to compile until
 * it is given a scheme here.
 */
private fun colorSchemeFor(themeMode: ThemeMode): ColorScheme = when (themeMode) {
    ThemeMode.NIGHT_OLED -> NightOledColors
    ThemeMode.SLATE_DARK -> SlateDarkColors
    ThemeMode.CLEAN_DAY -> CleanDayColors
    ThemeMode.GOLDEN_AMBER -> GoldenAmberColors
}

/**
 * One colour scheme per ThemeMode; typography and shapes stay Material defaults.
 */
@Composable
fun TasbeehAutomotiveTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // The schemes are built once when the file loads and shared; each call only picks one by
    // themeMode.
    MaterialTheme(
        colorScheme = colorSchemeFor(themeMode),
        content = content
    )
}
