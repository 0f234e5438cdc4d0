/*
 * Draws the inner content of two buttons: a reset label with a hold-progress fill, and a "next"
 * arrow icon, with text and accessibility descriptions picked by isArabic. The reset label only
 * reads the caller's MutableFloatState and MutableState and never writes them, so the caller
 * drives the fill and the warning colour by updating those values, and each change recomposes this
 * code. Neither composable handles clicks or gestures.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AppSettings

// Label of the reset button, with the hold-to-reset progress fill behind it.
@Composable
internal fun ResetLabelContent(
    settings: AppSettings,
    resetHoldProgress: MutableFloatState,
    isArabic: Boolean,
    isHoldingReset: MutableState<Boolean>
) {
    Box(
        modifier = Modifier.padding(horizontal = 22.dp),
        contentAlignment = Alignment.Center
    ) {
        // Gradient fill shown while a hold-to-reset is in progress
        if (settings.holdToReset && resetHoldProgress.floatValue > 0f) {
            // matchParentSize sizes the fill to the Box without taking part in its measurement, so
            // showing the fill never changes the label's size. The fill is drawn whole whenever
            // progress is above zero: 0.1f and 0.9f look the same here.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        brush = Brush.horizontalGradient(
                            listOf(
                                MaterialTheme.colorScheme.error.copy(alpha = 0.45f),
                                MaterialTheme.colorScheme.error.copy(alpha = 0.7f)
                            )
                        )
                    )
            )
        }

        // Box stacks its children in order, so this Row is placed after the fill and drawn on top
        // of it.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both the icon and the text read isHoldingReset.value, so they switch to the error
            // colour together while a hold is active.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = if (isArabic) "تصفير العداد" else "Reset Counter",
                modifier = Modifier.size(24.dp),
                tint = if (isHoldingReset.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The wording depends only on settings.holdToReset, not on whether a hold is in
            // progress.
            Text(
                text = if (settings.holdToReset) {
                    if (isArabic) "اضغط مطولاً للتصفير" else "Hold to Reset"
                } else {
                    if (isArabic) "تصفير" else "Reset"
                },
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = if (isHoldingReset.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

// Icon of the "next" arrow.
@Composable
internal fun NextIconContent(isArabic: Boolean) {
    Box(contentAlignment = Alignment.Center) {
        // Because these are auto-mirrored icons, the arrow also flips with the layout direction,
        // on top of the isArabic choice here.
        Icon(
            imageVector = if (isArabic) Icons.AutoMirrored.Filled.ArrowForward else Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = if (isArabic) "التالي" else "Next",
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
