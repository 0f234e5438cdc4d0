/*
 * Draws the header row that shows which dhikr is active and the entries of the dhikr selection
 * menu, and adds small helpers that open or close the menus through a shared MutableState. Both
 * composables read TasbeehUiState.dhikrList: the header takes its position from activeIndex, and
 * the menu lists every entry in list order with its count and goal. Picking a menu entry first
 * hands the entry to onSelectDhikr and then closes the menu through closeDhikrDropdown. The
 * expanded flag belongs to the caller and is only passed in here.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.DhikrEntity
import com.example.ui.viewmodel.TasbeehUiState

/**
 * The position text comes from uiState.activeIndex, but the Arabic text comes from the separate
 * activeDhikr argument, so the caller is responsible for passing the entry that matches that
 * index.
 */
@Composable
fun ActiveDhikrRow(
    uiState: TasbeehUiState,
    activeDhikr: DhikrEntity?
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // activeIndex is zero-based, so one is added for display: activeIndex 0 in a list of 5
        // reads "1 / 5".
        Text(
            text = (uiState.activeIndex + 1).toString() + " / " + uiState.dhikrList.size,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.width(8.dp))
        // A null activeDhikr shows empty text. The single line with ellipsis keeps long Arabic
        // text from wrapping the row.
        Text(
            text = activeDhikr?.arabicText ?: "",
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * This is a ColumnScope extension, so it can only be called inside a column-like scope such as a
 * DropdownMenu's content. It emits one DropdownMenuItem per entry in dhikrList, and an empty list
 * emits no items. Each item's test tag carries the entry id, so the tag for id 7 is
 * "dhikr_option_7".
 */
@Composable
fun ColumnScope.DhikrDropdownItems(
    uiState: TasbeehUiState,
    onSelectDhikr: (DhikrEntity) -> Unit,
    activeDhikr: DhikrEntity?,
    dhikrDropdownExpanded: MutableState<Boolean>
) {
    // The active entry is matched by id rather than by instance, so an updated copy of the same
    // entry stays highlighted. A null activeDhikr highlights nothing. A targetGoal of 0 is shown
    // as "∞", so a count of 12 with goal 0 reads "12 / ∞". Each click reports the selection before
    // closing the menu.
    uiState.dhikrList.forEach { dhikr ->
        DropdownMenuItem(
            text = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Main Dhikr Label
                    Text(
                        text = dhikr.arabicText,
                        color = if (dhikr.id == activeDhikr?.id) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        fontWeight = if (dhikr.id == activeDhikr?.id) FontWeight.Bold else FontWeight.Normal
                    )
                    // SpaceBetween adds no gap when the label and the count already fill the row,
                    // so this fixed 16 dp spacer keeps them apart.
                    Spacer(Modifier.width(16.dp))
                    // Mini Counter / Goal Display in Dropdown
                    Text(
                        text = "${dhikr.currentCount} / ${if (dhikr.targetGoal == 0) "∞" else dhikr.targetGoal.toString()}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            },
            onClick = {
                onSelectDhikr(dhikr)
                closeDhikrDropdown(dhikrDropdownExpanded)
            },
            modifier = Modifier.testTag("dhikr_option_${dhikr.id}")
        )
    }
}

/**
 * The state is not written directly. False is routed through setDhikrDropdownExpanded, which the
 * item click calls only after onSelectDhikr has run.
 */
fun closeDhikrDropdown(dhikrDropdownExpanded: MutableState<Boolean>) {
    setDhikrDropdownExpanded(dhikrDropdownExpanded, false)
}

/**
 * This is the mirror of the close helper for the goal menu and passes true through
 * setGoalDropdownExpanded. Nothing in this file calls it.
 */
fun openGoalDropdown(goalDropdownExpanded: MutableState<Boolean>) {
    setGoalDropdownExpanded(goalDropdownExpanded, true)
}
