package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.DhikrEntity

/**
 * With no active dhikr the goal reads 33; a stored targetGoal of 0 reads "∞".
 */
@Composable
private fun GoalSummaryRow(
    isArabic: Boolean,
    activeDhikr: DhikrEntity?
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = if (isArabic) "الهدف: " else "Goal: ",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // A goal of 0 means no limit
        Text(
            text = if ((activeDhikr?.targetGoal ?: 33) == 0) "∞" else "${activeDhikr?.targetGoal ?: 33}",
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
        )
    }
}

@Composable
private fun GoalDropdownItems(
    onUpdateGoal: (Int) -> Unit,
    isArabic: Boolean,
    activeDhikr: DhikrEntity?,
    goalDropdownExpanded: MutableState<Boolean>
) {
    // 0 stands for no limit and is offered last, labelled as unlimited instead of "0". The item
    // matching the active dhikr's targetGoal is highlighted, so with no active dhikr none is,
    // although the summary row then shows 33. Choosing an item reports the goal, then closes the
    // menu through the shared state.
    listOf(33, 99, 100, 500, 1000, 0).forEach { goal ->
        DropdownMenuItem(
            text = {
                Text(
                    text = if (goal == 0) {
                        if (isArabic) "مفتوح (دون حد)" else "Unlimited (∞)"
                    } else {
                        "$goal"
                    },
                    color = if (activeDhikr?.targetGoal == goal) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (activeDhikr?.targetGoal == goal) FontWeight.Bold else FontWeight.Normal
                )
            },
            onClick = {
                onUpdateGoal(goal)
                goalDropdownExpanded.value = false
            }
        )
    }
}

@Composable
private fun SwapPositionsRow(isArabic: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The row holds no text, so contentDescription is the only label screen readers get.
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = if (isArabic) "تبديل مواقع العداد والأذكار" else "Swap Counter/Athkar positions",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.secondary
        )
    }
}
