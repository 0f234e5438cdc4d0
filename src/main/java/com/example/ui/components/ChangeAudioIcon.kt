/*
 * Draws a 20 dp sync icon for a card's change-audio action, with an Arabic or English
 * accessibility label chosen by isArabic.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ChangeAudioIcon(isArabic: Boolean, isThisCardPlaying: Boolean) {
    Icon(
        imageVector = Icons.Default.Sync,
        contentDescription = if (isArabic) "تغيير المقطع الصوتي" else "Change Audio",
        modifier = Modifier.size(20.dp),
        tint = if (isThisCardPlaying) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary
    )
}
