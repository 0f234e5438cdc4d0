/*
 * Collects a new supplication and reports it through onSave: Arabic text, an optional translation
 * and title, one of four categories and an optional audio file. All fields are plain remembered
 * state that start empty, so this form never edits an existing item. Audio is chosen with the
 * system content picker. The chosen Uri is kept in state and its display name is looked up through
 * the content resolver. Playback belongs to the caller, which gets the Uri through
 * onTogglePreviewAudio and reports back through isPreviewPlaying, and that flag drives the
 * play/stop icon.
 */
package com.example.ui.components

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Form for a custom supplication. Only the Arabic text is required; the audio file is optional
 * and can be previewed before saving. Stopping the preview on save or dismiss is left to the view
 * model.
 */
@Composable
fun AddSupplicationDialog(
    isArabic: Boolean,
    isPreviewPlaying: Boolean,
    onTogglePreviewAudio: (Uri) -> Unit,
    onStopPreviewAudio: () -> Unit,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String, Uri?) -> Unit
) {
    // Used only to reach the content resolver for the picked file's name.
    val context = LocalContext.current
    var arabicText by remember { mutableStateOf("") }
    var translation by remember { mutableStateOf("") }
    // The starting category. A chip shows as selected only when this equals one of the four raw
    // values listed below.
    var category by remember { mutableStateOf("general") }
    var title by remember { mutableStateOf("") }
    // Null until a file is picked, and each later pick replaces the previous Uri.
    var audioUri by remember { mutableStateOf<Uri?>(null) }
    var showArabicError by remember { mutableStateOf(false) }

    // GetContent opens the system picker for the MIME type given to launch. A cancelled pick
    // delivers null, which leaves the current audio unchanged.
    val audioPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // A preview of the previous file must not keep playing under the new one.
            if (isPreviewPlaying) onStopPreviewAudio()
            audioUri = uri
        }
    }

    // The picked file's display name, else the last segment of its Uri.
    val audioName = remember(audioUri) {
        // The query runs synchronously during composition, and only when audioUri changes. A null
        // cursor, an empty result or a null name all fall back to lastPathSegment. If that is null
        // too, the label below shows a generic word.
        audioUri?.let { uri ->
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                ?: uri.lastPathSegment
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = if (isArabic) "إضافة دعاء" else "Add supplication",
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // minLines = 2 leaves room for multi-line Arabic text. Typing any non-blank text
                // clears the error raised by a failed save.
                OutlinedTextField(
                    value = arabicText,
                    onValueChange = {
                        arabicText = it
                        if (it.isNotBlank()) showArabicError = false
                    },
                    label = { Text(if (isArabic) "نص الدعاء بالعربية" else "Arabic text") },
                    isError = showArabicError,
                    supportingText = if (showArabicError) {
                        { Text(if (isArabic) "نص الدعاء مطلوب" else "Arabic text is required") }
                    } else {
                        null
                    },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth().testTag("supplication_arabic_input")
                )
                OutlinedTextField(
                    value = translation,
                    onValueChange = { translation = it },
                    label = { Text(if (isArabic) "الترجمة (اختياري)" else "Translation (optional)") },
                    modifier = Modifier.fillMaxWidth().testTag("supplication_translation_input")
                )
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text(if (isArabic) "العنوان (اختياري)" else "Title (optional)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("supplication_title_input")
                )

                // Category
                Text(
                    text = if (isArabic) "القسم" else "Category",
                    style = MaterialTheme.typography.labelLarge
                )
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // These raw values are what the category state holds and what onSave receives.
                    // supplicationCategoryName is used only for the chip label, and the test tags
                    // reuse the raw value.
                    listOf("general", "morning", "evening", "travel").forEach { cat ->
                        FilterChip(
                            selected = category == cat,
                            onClick = { category = cat },
                            label = { Text(supplicationCategoryName(cat, isArabic)) },
                            modifier = Modifier.testTag("supplication_category_option_$cat")
                        )
                    }
                }

                // Optional audio
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    OutlinedButton(
                        onClick = { audioPickerLauncher.launch("audio/*") },
                        modifier = Modifier.testTag("pick_supplication_audio_button")
                    ) {
                        Icon(
                            imageVector = Icons.Default.AttachFile,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            if (audioUri == null) {
                                // The button label changes once a file is attached, since a second
                                // pick replaces the first.
                                if (isArabic) "إرفاق صوت" else "Attach audio"
                            } else {
                                if (isArabic) "تغيير الصوت" else "Change audio"
                            }
                        )
                    }
                    // The music icon, the name and the preview button appear only after a file is
                    // picked. uri is the non-null value captured for the preview callback.
                    audioUri?.let { uri ->
                        Spacer(Modifier.width(8.dp))
                        Icon(
                            imageVector = Icons.Default.MusicNote,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        // weight(1f) gives the name all width left in the row, so a long file name
                        // is cut with an ellipsis instead of pushing the preview button out.
                        Text(
                            text = audioName ?: (if (isArabic) "صوت" else "audio"),
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        // The dialog plays nothing itself. It passes the Uri to the caller, which
                        // decides whether to start or stop, and the icon below flips only when the
                        // caller changes isPreviewPlaying.
                        IconButton(
                            onClick = { onTogglePreviewAudio(uri) },
                            modifier = Modifier.testTag("preview_supplication_audio_button")
                        ) {
                            Icon(
                                imageVector = if (isPreviewPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                                contentDescription = if (isPreviewPlaying) {
                                    if (isArabic) "إيقاف المعاينة" else "Stop preview"
                                } else {
                                    if (isArabic) "معاينة الصوت" else "Preview audio"
                                },
                                tint = if (isPreviewPlaying) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (arabicText.isBlank()) {
                        // No save happens. A text of only spaces counts as blank, and the error
                        // stays until non-blank text is typed.
                        showArabicError = true
                    } else {
                        // The arguments are, in order, Arabic text, translation, category, title
                        // and audio, so title comes after category, unlike the form's field order.
                        // Callers must match these positions because all four texts are Strings.
                        // Category and the Uri go through untrimmed, and the Uri may be null.
                        onSave(arabicText.trim(), translation.trim(), category, title.trim(), audioUri)
                    }
                },
                modifier = Modifier.testTag("save_supplication_button")
            ) {
                Text(if (isArabic) "حفظ" else "Save")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel only calls onDismiss. The entered fields are lost once the caller removes
                // the dialog from composition, because their state is not keyed or kept elsewhere.
                Text(if (isArabic) "إلغاء" else "Cancel")
            }
        }
    )
}
