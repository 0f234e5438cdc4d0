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
import com.example.data.model.AppSettings
import com.example.ui.viewmodel.TasbeehUiState

// Icon for the athkar side pane, highlighted while the right pane is visible.
@Composable
fun AthkarPaneIcon(
    isArabic: Boolean,
    settings: AppSettings
) {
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
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While listening, speaking swaps the colours: the dot goes from primary to secondary and
        // the text from onSurface to primary.
        if (uiState.isVoiceListening) {
            // Status dot + status text
            val pulseGreen = if (uiState.isVoiceSpeaking) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary
            
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(pulseGreen)
            )
            
            // A detected phrase takes precedence over voiceStatusText, so each detection shows its
            // phrase with the +1 it added rather than the current status.
            val statusText = if (uiState.lastDetectedVoicePhrase != null) {
                "✓ تم رصد: ${uiState.lastDetectedVoicePhrase} (+1)"
            } else {
                // An empty voiceStatusText falls back to a listening prompt in the chosen
                // language.
                uiState.voiceStatusText.ifEmpty {
                    if (isArabic) "المايكروفون يستمع: انطق الذكر" else "Mic listening: Speak dhikr"
                }
            }
            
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
