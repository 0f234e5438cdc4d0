/*
 * Wraps Compose mutable state holders in named read and write functions, so the pane's dropdown,
 * reset-hold flag and hold progress are reached through these helpers rather than through `.value`
 * directly. It also provides two icon-and-label rows whose strings are chosen by an `isArabic`
 * flag. Each setter simply writes its holder, and `openDhikrDropdown` goes through the dhikr
 * setter.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Small state accessors for the dropdown and reset-hold controls, and the two
// labelled rows (settings and counters) used inside the pane.

internal fun noOpAction() = Unit

/**
 * Reads `delegate.value`, so calling this during composition subscribes that composable to
 * recomposition whenever the flag changes.
 */
internal fun dhikrDropdownExpanded(delegate: MutableState<Boolean>): Boolean = delegate.value

internal fun setDhikrDropdownExpanded(
    delegate: MutableState<Boolean>,
    value: Boolean,
) {
    delegate.value = value
}

internal fun goalDropdownExpanded(delegate: MutableState<Boolean>): Boolean = delegate.value

internal fun setGoalDropdownExpanded(
    delegate: MutableState<Boolean>,
    value: Boolean,
) {
    delegate.value = value
}

/**
 * Writes through `floatValue`, which avoids boxing the float. Nothing clamps the value, so 1.5f is
 * stored as given.
 */
internal fun setResetHoldProgress(
    delegate: MutableFloatState,
    value: Float,
) {
    delegate.floatValue = value
}

internal fun resetHoldProgress(delegate: MutableFloatState): Float = delegate.floatValue

/**
 * This flag is kept apart from the hold progress, and these helpers never sync the two, so callers
 * must update both.
 */
internal fun isHoldingReset(delegate: MutableState<Boolean>): Boolean = delegate.value

internal fun setHoldingReset(
    delegate: MutableState<Boolean>,
    value: Boolean,
) {
    delegate.value = value
}

@Composable
internal fun SettingsEntry(isArabic: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same language-dependent string serves as the spoken description and the visible
        // label.
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = if (isArabic) "الإعدادات" else "Settings",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = if (isArabic) "الإعدادات" else "Settings",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
internal fun CountersEntry(isArabic: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.FormatListBulleted,
            contentDescription = if (isArabic) "قائمة الأذكار" else "Athkar List",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = if (isArabic) "الأذكار" else "Counters",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Only ever sets true; closing the dropdown needs `setDhikrDropdownExpanded` with false.
 */
internal fun openDhikrDropdown(delegate: MutableState<Boolean>) {
    setDhikrDropdownExpanded(delegate, true)
}
