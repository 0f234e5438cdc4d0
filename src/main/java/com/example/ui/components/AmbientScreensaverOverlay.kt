/*
 * Shows a full-screen black overlay that fades in while isVisible is true, with a live clock, a
 * rotating entry from AmbientAthkarRegistry.ITEMS and the whole content drifting slowly on screen.
 * Three independent LaunchedEffect loops drive the state: the clock ticks every second, the entry
 * index advances every 18 seconds, and a pixel-shift step advances every 2 minutes. The shift step
 * picks X/Y targets that are animated over 4 seconds and applied as an offset to the content
 * column. The color hex strings are parsed once per distinct value, with fallbacks, and tapping
 * anywhere calls onDismiss.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun AmbientScreensaverOverlay(
    isVisible: Boolean,
    isArabic: Boolean,
    clockColorHex: String = "#FFB74D",
    textColorHex: String = "#E2E4E9",
    clockSizeScale: Float = 1.0f,
    textSizeScale: Float = 1.0f,
    onDismiss: () -> Unit
) {
    // Content is composed only while visible or fading out, so all three loops start when the
    // overlay appears and are cancelled after the exit fade. Each showing starts again at the
    // first entry and zero shift.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(animationSpec = tween(1000, easing = FastOutSlowInEasing)),
        exit = fadeOut(animationSpec = tween(400, easing = FastOutSlowInEasing))
    ) {
        // Live digital clock ticker
        var currentTime by remember { mutableStateOf(Date()) }
        // Each update reads the real time, but the delay is not aligned to second boundaries, so
        // the seconds shown can trail the wall clock by up to almost a second.
        LaunchedEffect(Unit) {
            while (true) {
                currentTime = Date()
                delay(1000)
            }
        }

        // The formatters are remembered per isArabic, so a locale change only takes effect when
        // that flag flips. "hh" gives a 12-hour value from 01 to 12, and "a" gives the locale's
        // AM/PM marker.
        val locale = if (isArabic) Locale("ar") else Locale.US
        val timeFormat = remember(isArabic) { SimpleDateFormat("hh:mm", locale) }
        val amPmFormat = remember(isArabic) { SimpleDateFormat("a", locale) }
        // Seconds always use Locale.US, whatever isArabic is.
        val secondsFormat = remember { SimpleDateFormat("ss", Locale.US) }

        // Cycle Adhkar every 18 seconds
        var athkarIndex by remember { mutableIntStateOf(0) }
        LaunchedEffect(Unit) {
            while (true) {
                delay(18000)
                // Wraps back to 0 after the last entry. ITEMS must not be empty, because the next
                // read indexes it on the first composition.
                athkarIndex = (athkarIndex + 1) % AmbientAthkarRegistry.ITEMS.size
            }
        }
        // Crossfade compares this value by equality and animates only when it changes.
        val currentDhikr = AmbientAthkarRegistry.ITEMS[athkarIndex]

        // AMOLED burn-in mitigation: slow X/Y pixel shifts through a fixed cycle every 2 minutes
        var pixelShiftStep by remember { mutableIntStateOf(0) }
        LaunchedEffect(Unit) {
            while (true) {
                delay(120000) // 2 minutes
                // Steps run 0 to 5. Step 5 falls to the else branches and gives (0, 0), the same
                // as step 0, so within each 12-minute cycle the content rests at center for two
                // consecutive steps (4 minutes).
                pixelShiftStep = (pixelShiftStep + 1) % 6
            }
        }
        // Targets are in dp and are converted to pixels in the offset below. For example, step 2
        // gives (8, -6). The largest move from center is 8 dp horizontally and 6 dp vertically.
        val targetShiftX = when (pixelShiftStep) {
            0 -> 0f
            1 -> -6f
            2 -> 8f
            3 -> -4f
            4 -> 6f
            else -> 0f
        }
        val targetShiftY = when (pixelShiftStep) {
            0 -> 0f
            1 -> 6f
            2 -> -6f
            3 -> 4f
            4 -> -4f
            else -> 0f
        }

        // The 4-second glide makes each step a slow drift instead of a visible jump.
        val animatedShiftX by animateFloatAsState(
            targetValue = targetShiftX,
            animationSpec = tween(4000, easing = FastOutSlowInEasing),
            label = "burnInShiftX"
        )
        val animatedShiftY by animateFloatAsState(
            targetValue = targetShiftY,
            animationSpec = tween(4000, easing = FastOutSlowInEasing),
            label = "burnInShiftY"
        )

        // Extract custom HEX colors safely
        val customClockColor = remember(clockColorHex) {
            // parseColor throws on an unrecognized string. The fallback is the same color as the
            // default hex, so bad input looks like the default.
            try {
                Color(android.graphics.Color.parseColor(clockColorHex))
            } catch (e: Exception) {
                Color(0xFFFFB74D)
            }
        }
        val customTextColor = remember(textColorHex) {
            try {
                Color(android.graphics.Color.parseColor(textColorHex))
            } catch (e: Exception) {
                Color(0xFFE2E4E9)
            }
        }
        // A 65% alpha variant used only for the translation line.
        val customSubTextColor = remember(customTextColor) {
            customTextColor.copy(alpha = 0.65f)
        }

        // Scaled font dimensions
        val clockFontSize = 92.sp * clockSizeScale.coerceIn(0.6f, 1.6f)
        // Each size clamps the scale to 0.6–1.6. For example, a clockSizeScale of 2.0 becomes 1.6,
        // giving 147.2 sp digits, 32 sp AM/PM and 25.6 sp seconds.
        val clockAmPmSize = 20.sp * clockSizeScale.coerceIn(0.6f, 1.6f)
        val clockSecondsSize = 16.sp * clockSizeScale.coerceIn(0.6f, 1.6f)

        // Line height uses the same clamped factor as the font size, so the 44/32 spacing ratio
        // holds at every scale.
        val athkarFontSize = 32.sp * textSizeScale.coerceIn(0.6f, 1.6f)
        val athkarLineHeight = 44.sp * textSizeScale.coerceIn(0.6f, 1.6f)
        val athkarTransSize = 16.sp * textSizeScale.coerceIn(0.6f, 1.6f)

        // Fully opaque OLED-safe Pitch Black Background (#000000)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null, // Absolutely zero glows
                    onClick = onDismiss
                )
                .testTag("ambient_cockpit_screensaver"),
            contentAlignment = Alignment.Center
        ) {
            // The lambda form of offset reads the animated values during placement, so each
            // animation frame only repositions the column instead of recomposing it.
            Column(
                modifier = Modifier
                    .offset { IntOffset(animatedShiftX.dp.roundToPx(), animatedShiftY.dp.roundToPx()) }
                    .padding(horizontal = 48.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Majestic digital ticker clock
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Setting lineHeight equal to the font size, with negative letter spacing,
                    // keeps the large digits compact both vertically and horizontally.
                    Text(
                        text = timeFormat.format(currentTime),
                        fontSize = clockFontSize,
                        fontWeight = FontWeight.Light,
                        color = customClockColor,
                        fontFamily = FontFamily.SansSerif,
                        letterSpacing = (-2).sp,
                        lineHeight = clockFontSize
                    )

                    Spacer(modifier = Modifier.width(12.dp))

                    // The row bottom-aligns its children. This padding lifts the AM/PM and seconds
                    // stack by 14 dp times clockSizeScale as passed (14 dp at 1.0), which sets how
                    // high the stack sits against the large digits.
                    Column(
                        modifier = Modifier.padding(bottom = 14.dp * clockSizeScale),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Alpha steps down from the main digits (full) to AM/PM (0.85) to seconds
                        // (0.55), all in the clock color.
                        Text(
                            text = amPmFormat.format(currentTime),
                            fontSize = clockAmPmSize,
                            fontWeight = FontWeight.SemiBold,
                            color = customClockColor.copy(alpha = 0.85f)
                        )
                        Text(
                            text = secondsFormat.format(currentTime),
                            fontSize = clockSecondsSize,
                            fontWeight = FontWeight.Normal,
                            color = customClockColor.copy(alpha = 0.55f)
                        )
                    }
                }

                // Minimalist divider line in the clock color
                Box(
                    modifier = Modifier
                        .padding(vertical = 24.dp)
                        .size(width = 90.dp, height = 1.5.dp)
                        .background(customClockColor.copy(alpha = 0.25f), CircleShape)
                )

                // Rotating Adhkar
                Crossfade(
                    targetState = currentDhikr,
                    animationSpec = tween(1500, easing = FastOutSlowInEasing),
                    label = "athkarCrossfade"
                ) { dhikr ->
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Arabic text - rendered with Serif font family
                        Text(
                            text = dhikr.first,
                            fontSize = athkarFontSize,
                            fontWeight = FontWeight.Normal,
                            color = customTextColor,
                            textAlign = TextAlign.Center,
                            fontFamily = FontFamily.Serif,
                            lineHeight = athkarLineHeight,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )

                        // English translation
                        if (!isArabic && dhikr.second.isNotEmpty()) {
                            // The spacer sits inside the condition, so Arabic mode or an empty
                            // translation leaves no gap below the main text.
                            Spacer(modifier = Modifier.height(10.dp))
                            Text(
                                text = dhikr.second,
                                fontSize = athkarTransSize,
                                fontWeight = FontWeight.Normal,
                                color = customSubTextColor,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
