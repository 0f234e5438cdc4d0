/*
 * Shows a dialog that lists uiState.dhikrList as tappable rows, with a button below that asks for
 * a new counter. Select and edit are reported straight to the caller. Delete first sets a local
 * pending value that opens a confirmation AlertDialog, and only confirming calls onDeleteCounter.
 * The language and the active dhikr are read from uiState and no copy of the list is kept, so the
 * caller's changes appear on the next recomposition. CounterRow draws each entry and marks the one
 * whose id matches the active dhikr.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.DhikrEntity
import com.example.ui.viewmodel.TasbeehUiState

/**
 * Lists every counter with its progress. Selecting, editing and deleting are all reported to the
 * caller; only the delete confirmation is held here.
 */
@Composable
fun CounterManagerDialog(
    uiState: TasbeehUiState,
    onDismiss: () -> Unit,
    onSelectCounter: (DhikrEntity) -> Unit,
    onEditCounter: (DhikrEntity?) -> Unit,
    onDeleteCounter: (DhikrEntity) -> Unit
) {
    // Any language value other than "ar" gives the English texts throughout this dialog and its
    // rows.
    val isArabic = uiState.settings.language == "ar"
    // The dhikr waiting for delete confirmation; null while no confirmation is shown.
    var dhikrToDelete by remember { mutableStateOf<DhikrEntity?>(null) }

    // usePlatformDefaultWidth = false removes the platform's default dialog width, so the
    // Surface's fillMaxWidth(0.7f) is measured against the full window width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // fillMaxWidth(0.7f) comes before padding, so the 16dp margin sits inside that width and
        // outside the drawn card. Example: a 600dp-wide window gives a 420dp slot and a visible
        // card of 388dp.
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)),
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .padding(16.dp)
                .testTag("counter_manager_dialog")
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Header: title and close
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (isArabic) "إدارة العدادات" else "Manage Counters",
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.testTag("counter_manager_close")
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = if (isArabic) "إغلاق" else "Close",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // The 360dp height cap makes a long list scroll inside the dialog while the add
                // button below stays visible.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp)
                        .testTag("counter_manager_list"),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are keyed by dhikr id, so ids must be unique in the list, because
                    // Compose rejects duplicate keys. If activeDhikr is null, the comparison is
                    // never true and no row is marked active. Delete only records the pending
                    // dhikr and reports nothing yet.
                    items(uiState.dhikrList, key = { it.id }) { dhikr ->
                        CounterRow(
                            dhikr = dhikr,
                            isActive = dhikr.id == uiState.activeDhikr?.id,
                            isArabic = isArabic,
                            onSelect = { onSelectCounter(dhikr) },
                            onEdit = { onEditCounter(dhikr) },
                            onDelete = { dhikrToDelete = dhikr }
                        )
                    }
                }

                // A null dhikr opens the add/edit dialog in "new" mode.
                Button(
                    onClick = { onEditCounter(null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("add_counter_button"),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Icon(imageVector = Icons.Default.Add, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    // The same label serves as the add/edit dialog's title for a new dhikr, so the
                    // two texts match.
                    Text(text = if (isArabic) "إضافة ذكر جديد" else "Add New Dhikr")
                }
            }
        }
    }

    // Confirm hands the dhikr to the caller; cancel and outside taps only clear the pending one.
    dhikrToDelete?.let { pending ->
        AlertDialog(
            onDismissRequest = { dhikrToDelete = null },
            title = {
                Text(
                    text = if (isArabic) "حذف العداد" else "Delete Counter",
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                Text(
                    text = if (isArabic)
                        "هل أنت متأكد من حذف \"${pending.arabicText}\"؟"
                    else
                        "Are you sure you want to delete \"${pending.arabicText}\"?"
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        onDeleteCounter(pending)
                        dhikrToDelete = null
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    ),
                    modifier = Modifier.testTag("confirm_delete_counter")
                ) {
                    // onDeleteCounter runs before the pending value is cleared. The list is not
                    // changed here, so the row disappears only when the caller's uiState no longer
                    // contains it.
                    Text(text = if (isArabic) "حذف" else "Delete")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { dhikrToDelete = null },
                    modifier = Modifier.testTag("cancel_delete_counter")
                ) {
                    // Cancel clears the pending dhikr just as a tap outside does, and
                    // onDeleteCounter is never called.
                    Text(text = if (isArabic) "إلغاء" else "Cancel")
                }
            }
        )
    }
}

/**
 * One counter line: Arabic text, transliteration when present, "count / goal" (∞ for goal 0), and
 * edit/delete buttons. The active counter gets the primary tint and border.
 */
@Composable
private fun CounterRow(
    dhikr: DhikrEntity,
    isActive: Boolean,
    isArabic: Boolean,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Any goal of 0 or below shows ∞. Example: count 12 with goal 33 gives "12 / 33", and count 12
    // with goal 0 gives "12 / ∞".
    val goalText = if (dhikr.targetGoal > 0) dhikr.targetGoal.toString() else "∞"
    // The whole row is the select target. The active row gets a 0.18-alpha primary fill and a
    // 1.5dp primary border, while other rows get a half-transparent surfaceVariant fill and no
    // border.
    Surface(
        onClick = onSelect,
        shape = RoundedCornerShape(14.dp),
        color = if (isActive) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        border = if (isActive) BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary) else null,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("counter_row_${dhikr.id}")
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the texts whatever width the count and the two 40dp buttons leave,
            // so long texts are cut with an ellipsis rather than squeezing the buttons.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = dhikr.arabicText,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The check is isNotEmpty, so a transliteration made only of spaces still takes a
                // line.
                if (dhikr.englishTransliteration.isNotEmpty()) {
                    Text(
                        text = dhikr.englishTransliteration,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The count is shown as stored, with no clamping, so it can read above the goal, for
            // example "40 / 33".
            Text(
                text = "${dhikr.currentCount} / $goalText",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(horizontal = 10.dp)
            )
            // Edit and delete are separate buttons inside the clickable Surface, so each tap goes
            // to its own callback rather than to onSelect.
            IconButton(
                onClick = onEdit,
                modifier = Modifier
                    .size(40.dp)
                    .testTag("edit_counter_${dhikr.id}")
            ) {
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = if (isArabic) "تعديل" else "Edit",
                    tint = MaterialTheme.colorScheme.secondary
                )
            }
            IconButton(
                onClick = onDelete,
                modifier = Modifier
                    .size(40.dp)
                    .testTag("delete_counter_${dhikr.id}")
            ) {
                // The error tint matches the red confirm button of the delete dialog that this tap
                // opens.
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = if (isArabic) "حذف" else "Delete",
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
