/*
 * Provides display-only pieces of the counter pane: the side-pane icon, the voice recognition
 * status row, the central count box with an optional carbon-fibre texture, and the previous-dhikr
 * arrow. Each reads AppSettings, TasbeehUiState or plain parameters and draws from them. None of
 * these composables holds state or attaches a click handler, so tapping and navigation are handled
 * by whatever wraps them. Arabic and English strings are chosen inline from isArabic in every
 * piece.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.ViewSidebar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.example.data.model.AppSettings
import com.example.ui.viewmodel.TasbeehUiState
import com.example.data.model.ButtonSize
import com.example.data.model.CounterRingStyle

// Icon for the athkar side pane, highlighted while the right pane is visible.
@Composable
fun AthkarPaneIcon(
    isArabic: Boolean,
    settings: AppSettings
) {
    // The Row only provides 10 dp side padding around a single icon. The icon's tint is the only
    // setting that changes what is drawn.
    Row(
        modifier = Modifier.padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This label is never drawn. It is only the icon's content description, which screen
        // readers announce.
        val desc = if (isArabic) "أذكار وأدعية" else "Athkar Pane"
        Icon(
            imageVector = Icons.Default.ViewSidebar,
            contentDescription = desc,
            modifier = Modifier.size(20.dp),
            tint = if (settings.isRightPaneVisible) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Voice tasbeeh status row: shows a status dot and the listening status while the
 * microphone is active, otherwise a mic icon with a label.
 */
@Composable
fun VoiceTasbeehRow(
    uiState: TasbeehUiState,
    isArabic: Boolean
) {
    // The row swaps between two layouts on isVoiceListening. The listening layout is driven by
    // isVoiceSpeaking, voiceSoundLevel, lastDetectedVoicePhrase and voiceStatusText, while the
    // idle layout reads no state at all.
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While listening, speaking swaps the colours: the dot goes from primary to secondary and
        // the text from onSurface to primary.
        if (uiState.isVoiceListening) {
            // Status dot + status text
            val dotColor = if (uiState.isVoiceSpeaking) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary
            
            // The dot grows with the sound level: RMS dB of about 0..10 maps to 10..20 dp.
            Box(
                modifier = Modifier
                    .size((10f + uiState.voiceSoundLevel.coerceIn(0f, 10f)).dp)
                    .clip(CircleShape)
                    .background(dotColor)
            )
            
            // A detected phrase takes precedence over voiceStatusText, so each detection shows its
            // phrase with the +1 it added rather than the current status.
            val statusText = if (uiState.lastDetectedVoicePhrase != null) {
                // The detected phrase is inserted as it is, and the "+1" is fixed text. The row
                // never reads the counter, so it shows +1 even though it does not check what was
                // actually added.
                if (isArabic) "✓ تم رصد: ${uiState.lastDetectedVoicePhrase} (+1)" else "✓ Detected: ${uiState.lastDetectedVoicePhrase} (+1)"
            } else {
                // An empty voiceStatusText falls back to a listening prompt in the chosen
                // language.
                uiState.voiceStatusText.ifEmpty {
                    // ifEmpty only replaces an empty string. A status made only of spaces is shown
                    // as it is.
                    if (isArabic) "المايكروفون يستمع: انطق الذكر" else "Mic listening: Speak dhikr"
                }
            }
            
            // While speaking, the text turns primary and the dot turns secondary, so the two stay
            // in different colours.
            Text(
                text = statusText,
                color = if (uiState.isVoiceSpeaking) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        } else {
            // Static icon
            Icon(
                imageVector = Icons.Default.Mic,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // This label names the row, which is why the mic icon above has a null content
            // description and is treated as decorative.
            Text(
                text = if (isArabic) "التسبيح الصوتي" else "Voice Tasbeeh",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * The count and goal are passed in rather than read from uiState, so the caller decides which
 * dhikr is shown. From settings, only counterNumberScale and buttonSize are read.
 */
@Composable
fun CenterCounterBox(
    count: Int,
    goal: Int,
    ringStyle: CounterRingStyle,
    numberColor: Color,
    centerBgBrush: Brush,
    isArabic: Boolean,
    settings: AppSettings
) {
    // The box fills whatever size its parent gives it. The brush paints that whole area before the
    // texture and the numbers are drawn over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(centerBgBrush),
        contentAlignment = Alignment.Center
    ) {
        // Diagonal line texture for CARBON_FIBER
        if (ringStyle == CounterRingStyle.CARBON_FIBER) {
            // The Canvas is emitted before the Column inside the same Box, so the lines are drawn
            // underneath the numbers and span the full pane.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // At a density of 2 this is 20 px, the step used in the worked example below.
                val step = 10.dp.toPx()
                // Lines run at 45 degrees, from (x, 0) to (x + height, height). Starting at minus
                // the height lets lines that begin left of the pane still cover its bottom-left
                // corner. For example, with a 300x200 px pane and a 20 px step, x runs from -200
                // to 480, which gives 35 lines.
                val diagonal = size.height

                var x = -diagonal
                while (x < size.width + diagonal) {
                    // The 5 % white keeps the texture faint on any brush. strokeWidth is given in
                    // pixels, not dp, so the line thickness does change with screen density,
                    // unlike the spacing.
                    drawLine(
                        color = Color.White.copy(alpha = 0.05f),
                        start = Offset(x, 0f),
                        end = Offset(x + diagonal, diagonal),
                        strokeWidth = 1.5f
                    )
                    // The step is converted from dp, so line spacing stays the same physical size
                    // on every screen density.
                    x += step
                }
            }
        }

        // info / numbers column
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Large count number
            val numberFontSize = (68f * settings.counterNumberScale).sp
            // Line height equals the font size so the large number adds no extra vertical gap. At
            // scale 1.5 both are 102 sp.
            Text(
                text = count.toString(),
                color = numberColor,
                fontSize = numberFontSize,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                lineHeight = numberFontSize,
                modifier = Modifier.testTag("counter_number_display")
            )

            // A 2 dp gap is enough because the count's line height already equals its font size
            // and adds no space of its own.
            Spacer(modifier = Modifier.height(2.dp))

            // Goal display
            val goalText = if (goal > 0) "/ $goal" else "∞"
            // A goal of zero or less is shown as "∞", meaning no limit.
            Text(
                text = goalText,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )

            // Tap hint when the whole pane acts as the button
            if (settings.buttonSize == ButtonSize.FULL_PANE) {
                // This hint is shown only in FULL_PANE mode.
                Text(
                    text = if (isArabic) "المس أي مكان للتسبيح" else "Tap anywhere to count",
                    color = numberColor.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
    }
}

/**
 * Only the icon is drawn here. There is no modifier parameter, so size and click handling come
 * from the caller's layout.
 */
@Composable
fun PreviousIconBox(isArabic: Boolean) {
    // The Box carries no size of its own and wraps the 28 dp icon, centring it within whatever
    // space the parent gives.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {
        // Arabic gets ArrowBack and others get ArrowForward. AutoMirrored icons also flip when the
        // layout direction is right-to-left.
        Icon(
            imageVector = if (isArabic) Icons.AutoMirrored.Filled.ArrowBack else Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = if (isArabic) "السابق" else "Previous",
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
