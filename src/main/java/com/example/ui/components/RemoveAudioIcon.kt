/*
 * Draws a 20 dp outlined delete icon for removing a card's audio, with an Arabic or English
 * accessibility label chosen by isArabic.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RemoveAudioIcon(isArabic: Boolean, isThisCardPlaying: Boolean) {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = if (isArabic) "حذف المقطع الصوتي" else "Remove Audio",
        modifier = Modifier.size(20.dp),
        tint = if (isThisCardPlaying) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.error
    )
}
