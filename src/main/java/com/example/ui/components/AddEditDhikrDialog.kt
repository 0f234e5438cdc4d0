/*
 * Shows a modal form for creating or changing one dhikr, with fields for Arabic text,
 * transliteration, translation and a numeric goal. The four fields are local Compose state. They
 * are filled from dhikrToEdit and reset whenever a different entity is passed. Save checks only
 * that the Arabic text is not blank, then trims the texts, turns the goal text into an Int and
 * passes everything to onSave. The dialog never hides itself, so the caller must stop showing it
 * after onSave or onDismiss.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.DhikrEntity

/**
 * Adds a new dhikr (dhikrToEdit null) or edits an existing one. onSave gets the edited id (null
 * when new), the three texts and the goal, where 0 means unlimited.
 */
@Composable
fun AddEditDhikrDialog(
    dhikrToEdit: DhikrEntity?,
    isArabic: Boolean,
    onDismiss: () -> Unit,
    onSave: (Long?, String, String, String, Int) -> Unit
) {
    // Keyed on the entity, so opening the dialog for another dhikr refills the fields.
    var arabicText by remember(dhikrToEdit) { mutableStateOf(dhikrToEdit?.arabicText ?: "") }
    // A new dhikr starts with empty strings here, and an untouched optional field is passed back
    // to onSave as an empty string, not null.
    var transliteration by remember(dhikrToEdit) { mutableStateOf(dhikrToEdit?.englishTransliteration ?: "") }
    var translation by remember(dhikrToEdit) { mutableStateOf(dhikrToEdit?.englishTranslation ?: "") }
    // A stored goal of 0 (unlimited) shows as an empty field.
    var goalText by remember(dhikrToEdit) {
        // Example: a stored goal of 33 shows "33". A goal of 0, or any value below 1, shows an
        // empty field, and saving without typing a goal sends 0 back.
        mutableStateOf(dhikrToEdit?.targetGoal?.takeIf { it > 0 }?.toString() ?: "")
    }
    // Starts false even when editing. Only a save attempt with blank Arabic text raises it, and
    // only typing non-blank Arabic text lowers it again.
    var showArabicError by remember(dhikrToEdit) { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("add_edit_dhikr_dialog"),
        title = {
            Text(
                text = if (dhikrToEdit == null) {
                    if (isArabic) "إضافة ذكر جديد" else "Add New Dhikr"
                } else {
                    if (isArabic) "تعديل الذكر" else "Edit Dhikr"
                },
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Not single-line, unlike the transliteration field, so long Arabic text wraps
                // onto more lines.
                OutlinedTextField(
                    value = arabicText,
                    onValueChange = {
                        arabicText = it
                        if (it.isNotBlank()) showArabicError = false
                    },
                    label = { Text(if (isArabic) "نص الذكر بالعربية *" else "Arabic Text *") },
                    isError = showArabicError,
                    supportingText = if (showArabicError) {
                        {
                            // This supporting text exists only while the error flag is set, so the
                            // field grows by one line after a failed save and shrinks once it is
                            // cleared.
                            Text(
                                text = if (isArabic) "نص الذكر بالعربية مطلوب" else "Arabic text is required",
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                    } else null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("dhikr_arabic_input")
                )
                OutlinedTextField(
                    value = transliteration,
                    onValueChange = { transliteration = it },
                    label = { Text(if (isArabic) "النطق بالإنجليزية" else "Transliteration") },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("dhikr_transliteration_input")
                )
                OutlinedTextField(
                    value = translation,
                    onValueChange = { translation = it },
                    label = { Text(if (isArabic) "الترجمة" else "Translation") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("dhikr_translation_input")
                )
                // Digits only; anything else typed is dropped.
                OutlinedTextField(
                    value = goalText,
                    onValueChange = { input -> goalText = input.filter { it.isDigit() } },
                    label = { Text(if (isArabic) "الهدف (٠ أو فارغ = بلا حد)" else "Goal (0 or empty = unlimited)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 4.dp)
                        .testTag("dhikr_goal_input")
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (arabicText.isBlank()) {
                        // Nothing is reported and the form stays open. Text made only of spaces
                        // counts as blank, so it triggers the error too.
                        showArabicError = true
                    } else {
                        // Empty or too long for an Int both fall back to 0, unlimited.
                        val goal = goalText.toIntOrNull() ?: 0
                        // A null id tells the receiver to add rather than update. The Arabic text
                        // is trimmed only after the blank check, so it is never empty here.
                        // Example: a goal field of "0033" gives 33.
                        onSave(dhikrToEdit?.id, arabicText.trim(), transliteration.trim(), translation.trim(), goal)
                    }
                },
                modifier = Modifier.testTag("save_dhikr_button")
            ) {
                Text(text = if (isArabic) "حفظ" else "Save")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("cancel_dhikr_button")
            ) {
                // Cancel calls the same onDismiss as a tap outside the dialog, and any typed
                // changes are dropped without being reported.
                Text(text = if (isArabic) "إلغاء" else "Cancel")
            }
        }
    )
}
