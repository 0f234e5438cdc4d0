/*
 * Draws the body of one supplication card in Compose. The card shows a badge row with an optional
 * delete button, the Arabic text, an optional translation, an audio block or an attach button, and
 * a row of favorite, share and copy actions. SupplicationCardContent keeps every input as a
 * constructor field, and its invoke lays the card out top to bottom, handing each action to small
 * private helpers and to callbacks from the caller. The card changes no data itself: delete only
 * writes the pending item into supplicationToDelete, and both audio-picking buttons write
 * targetSupplicationIdForAudio before launching the picker. Share and copy build the same text
 * through supplicationShareText. While the card is playing, container colours switch to primary or
 * error, and their content switches to the matching "on" colour.
 */
package com.example.ui.components

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.TextUnit

import com.example.data.model.SupplicationEntity
import com.example.ui.viewmodel.TasbeehUiState

/**
 * Audio block for a card that already has audio: a play/pause button on the left and, on the
 * right, an icon button to pick a different file and one to remove the audio. It holds no playback
 * state; isThisCardPlaying comes from the caller, so the label and colours change only when the
 * caller recomposes with a new value.
 */
@Composable
fun SupplicationAudioControls(
    isThisCardPlaying: Boolean,
    item: SupplicationEntity,
    onTogglePlayAudio: (SupplicationEntity) -> Unit,
    isArabic: Boolean,
    cardAudioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    onRemoveAudio: (SupplicationEntity) -> Unit,
    targetSupplicationIdForAudio: MutableState<Long?>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Toggling is delegated to the caller with the whole entity; the container turns
        // error-coloured while playing, to pair with PlayPauseButtonLabel's onError content.
        Button(
            onClick = {
                onTogglePlayAudio(item)
            },
            modifier = Modifier
                .height(44.dp)
                .testTag("play_pause_audio_${item.id}"),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isThisCardPlaying) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
            )
        ) {
            PlayPauseButtonLabel(isThisCardPlaying, isArabic)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses the same order as the attach button: set the target id first, then launch, so
            // the picked file is tied to this card and not to whichever card was picked last.
            IconButton(
                onClick = {
                    // Remember which card the picked audio belongs to
                    targetSupplicationIdForAudio.value = item.id
                    cardAudioPickerLauncher.launch("audio/*")
                },
                modifier = Modifier.size(38.dp)
            ) {
                ChangeAudioIcon(isArabic, isThisCardPlaying)
            }

            // Removal is left wholly to the caller; this button only passes the entity on.
            IconButton(
                onClick = {
                    onRemoveAudio(item)
                },
                modifier = Modifier.size(38.dp)
            ) {
                RemoveAudioIcon(isArabic, isThisCardPlaying)
            }
        }
    }
}

/**
 * Icon and text take the button's content colour: onError while playing (the container is error),
 * onPrimary otherwise.
 */
@Composable
fun PlayPauseButtonLabel(isPlaying: Boolean, isArabic: Boolean) {
    val contentColor = if (isPlaying) MaterialTheme.colorScheme.onError else MaterialTheme.colorScheme.onPrimary
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Icon(
            imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = contentColor
        )
        // The text is chosen by two flags, e.g. playing in English gives "Pause" and stopped in
        // English gives "Play".
        Text(
            text = if (isPlaying) {
                if (isArabic) "إيقاف" else "Pause"
            } else {
                if (isArabic) "تشغيل" else "Play"
            },
            color = contentColor,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * A plain class whose composable invoke draws the card; each instance carries one render's values.
 * The click lambdas inside are wrapped in remember, keyed on the values they capture, so they are
 * kept across recompositions until a key changes.
 */
internal class SupplicationCardContent(
    private val item: SupplicationEntity,
    private val suppFontSize: TextUnit,
    private val suppLineHeight: TextUnit,
    private val isArabic: Boolean,
    private val isThisCardPlaying: Boolean,
    private val isFirstCardInView: Boolean,
    private val uiState: TasbeehUiState,
    private val supplicationToDelete: MutableState<SupplicationEntity?>,
    private val onTogglePlayAudio: (SupplicationEntity) -> Unit,
    private val cardAudioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val onRemoveAudio: (SupplicationEntity) -> Unit,
    private val targetSupplicationIdForAudio: MutableState<Long?>,
    private val onToggleFavorite: (SupplicationEntity) -> Unit,
    private val context: Context,
    private val onShowMessage: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The padding of 14dp applies around all four rows of the card.
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            // --- Row 1: Tag badges + delete button ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Custom items get a 20% secondary tint so they stand apart from built-in
                    // ones, which use a 60% surface tint.
                    Surface(
                        color = if (item.isCustom) MaterialTheme.colorScheme.secondary.copy(alpha = 0.20f) else MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier.height(24.dp)
                    ) {
                        SupplicationCategoryLabel(item, isArabic)
                    }

                    // Time badge only on the first card of the morning/evening lists
                    if (isFirstCardInView && (uiState.activeSupplicationCategory == "morning" || uiState.activeSupplicationCategory == "evening")) {
                        // The category check is an exact, case-sensitive string comparison, so any
                        // value other than "morning" or "evening" hides the badge, even on the
                        // first card.
                        Surface(
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier.height(24.dp)
                        ) {
                            SupplicationTimeLabel(isArabic)
                        }
                    }

                    // Any non-null audioPath counts as attached here, including an empty string;
                    // the same test picks between the audio block and the attach button below.
                    if (item.audioPath != null) {
                        Surface(
                            color = if (isThisCardPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier.height(24.dp)
                        ) {
                            SupplicationAudioLabel(isThisCardPlaying, item, isArabic)
                        }
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                ) {
                    // Only custom items show a delete button, so built-in entries cannot be queued
                    // for deletion from the card.
                    if (item.isCustom) {
                        IconButton(
                            onClick = remember(item) {
                                {
                                    // This only marks the item as pending deletion; whatever reads
                                    // supplicationToDelete decides what happens next.
                                    supplicationToDelete.value = item
                                }
                            },
                            modifier = Modifier.size(30.dp),
                        ) {
                            SupplicationDeleteIcon(isArabic)
                        }
                    }
                }
            }
            // --- Row 2: Arabic text ---
            Spacer(Modifier.height(8.dp))
            // The Arabic text is always shown, with the font size and line height supplied by the
            // caller.
            Text(
                text = item.arabicText,
                fontSize = suppFontSize,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Start,
                lineHeight = suppLineHeight,
                modifier = Modifier.fillMaxWidth()
            )
            // --- Row 3: English Translation ---
            if (item.englishTranslation.isNotEmpty() && !isArabic) {
                // The translation appears only when it is non-empty and the UI is not in Arabic;
                // in Arabic mode it stays hidden even when present.
                Spacer(Modifier.height(6.dp))
                Text(
                    text = item.englishTranslation,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(10.dp))
            // --- Row 3.5: Audio row ---
            if (item.audioPath != null) {
                // The border goes from a faint outline to solid primary while playing, matching
                // the filled primary background.
                Surface(
                    color = if (isThisCardPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(
                        1.dp,
                        if (isThisCardPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    ),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    // The arguments are passed in the same positional order that
                    // SupplicationAudioRow declares.
                    SupplicationAudioRow(
                        isThisCardPlaying,
                        item,
                        onTogglePlayAudio,
                        isArabic,
                        cardAudioPickerLauncher,
                        onRemoveAudio,
                        targetSupplicationIdForAudio
                    )
                }
            }
            // --- Row 4: Action icons ---
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Attach Audio button (left)
                if (item.audioPath == null) {
                    // The attach button appears only while the card has no audio; once audio
                    // exists, picking a new file goes through the change button in the audio
                    // block.
                    Surface(
                        onClick = remember(item, cardAudioPickerLauncher) {
                            {
                                // The target id must be written before the launch, or the result
                                // could be applied to a different card.
                                targetSupplicationIdForAudio.value = item.id
                                cardAudioPickerLauncher.launch("audio/*")
                            }
                        },
                        modifier = Modifier.height(34.dp).testTag("attach_audio_card_" + item.id),
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
                    ) {
                        SupplicationAttachLabel(isArabic)
                    }
                } else {
                    // Under SpaceBetween, this spacer fills the left slot so the action icons stay
                    // on the right.
                    Spacer(Modifier.width(8.dp))
                }
                // Control actions (right: favorite, share, copy)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.horizontalScroll(rememberScrollState())
                ) {
                    // Toggling is delegated; the icon reads item.isFavorite, so it flips only when
                    // an updated entity comes back in.
                    IconButton(
                        onClick = remember(onToggleFavorite, item) {
                            {
                                onToggleFavorite(item)
                            }
                        },
                        modifier = Modifier.size(32.dp),
                    ) {
                        SupplicationFavoriteIcon(item, isArabic)
                    }
                    // Keyed on all four captured values, so a language switch or a new item
                    // rebuilds the lambda with the new message and text.
                    IconButton(
                        onClick = remember(context, item, onShowMessage, isArabic) {
                            {
                                shareSupplication(context, item, onShowMessage, isArabic)
                            }
                        },
                        modifier = Modifier.size(32.dp),
                    ) {
                        SupplicationShareIcon(isArabic)
                    }
                    // Copies the same text that share sends, then shows a short toast.
                    IconButton(
                        onClick = remember(item, context, isArabic) {
                            {
                                copySupplication(context, isArabic, item)
                            }
                        },
                        modifier = Modifier.size(32.dp),
                    ) {
                        SupplicationCopyIcon(isArabic)
                    }
                }
            }
        }
    }
}

/**
 * Sends the card text to any app that accepts plain text, through a system chooser whose title
 * follows the UI language.
 */
private fun shareSupplication(
    context: Context,
    supplicationEntity: SupplicationEntity,
    onShowMessage: (String) -> Unit,
    isArabic: Boolean
) {
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        // Blank parts are dropped before joining, e.g. a blank customTitle and a present
        // translation give the Arabic text, a blank line, then the translation, with no empty
        // leading paragraph.
        putExtra(Intent.EXTRA_TEXT, supplicationShareText(supplicationEntity))
    }
    val chooser = Intent.createChooser(sendIntent, if (isArabic) "مشاركة الدعاء" else "Share supplication")
    // Outside an Activity the chooser needs its own task.
    if (context !is Activity) {
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Any exception from startActivity is caught and shown through onShowMessage in the current
    // language instead of escaping the click handler.
    try {
        context.startActivity(chooser)
    } catch (e: Exception) {
        onShowMessage(if (isArabic) "تعذرت مشاركة الدعاء" else "Unable to share the supplication")
    }
}

/**
 * Puts the share text on the system clipboard with a label in the current language, then confirms
 * with a short toast.
 */
private fun copySupplication(context: Context, isArabic: Boolean, supplicationEntity: SupplicationEntity) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(
        ClipData.newPlainText(
            if (isArabic) "دعاء" else "Supplication",
            supplicationShareText(supplicationEntity)
        )
    )
    // The toast is shown on the given context directly, not through onShowMessage as share
    // failures are.
    Toast.makeText(context, if (isArabic) "تم النسخ" else "Copied", Toast.LENGTH_SHORT).show()
}

// Title (when set), then the Arabic text, then the translation (when present).
private fun supplicationShareText(supplicationEntity: SupplicationEntity): String =
    listOf(
        supplicationEntity.customTitle,
        supplicationEntity.arabicText,
        supplicationEntity.englishTranslation
    ).filter { it.isNotBlank() }.joinToString("\n\n")

/**
 * Shows the category name from supplicationCategoryName on one line; for custom items a suffix is
 * added, e.g. a name N in English becomes "N • Custom".
 */
@Composable
private fun SupplicationCategoryLabel(supplicationEntity: SupplicationEntity, isArabic: Boolean) {
    // The Surface is 24dp high; the Row centres the text in it.
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val name = supplicationCategoryName(supplicationEntity.category, isArabic)
        Text(
            text = if (supplicationEntity.isCustom) {
                name + if (isArabic) " • مخصص" else " • Custom"
            } else {
                name
            },
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

/**
 * Fixed label for the time badge, with a clock icon and text in primary colour; it takes no data
 * from the item.
 */
@Composable
private fun SupplicationTimeLabel(isArabic: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = if (isArabic) "بعد الفجر · بعد العصر" else "After Fajr · After Asr",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            maxLines = 1
        )
    }
}

/**
 * Shows the stored file name, or a generic word when the name is null or blank; the text is capped
 * at 120dp and ends in an ellipsis when longer.
 */
@Composable
private fun SupplicationAudioLabel(isPlaying: Boolean, supplicationEntity: SupplicationEntity, isArabic: Boolean) {
    // The Surface behind is primary while playing, so the content switches to onPrimary with it.
    val contentColor = if (isPlaying) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Icon(
            imageVector = if (isPlaying) Icons.Default.GraphicEq else Icons.Default.MusicNote,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = contentColor
        )
        Text(
            text = supplicationEntity.audioFileName?.takeIf { it.isNotBlank() } ?: if (isArabic) "صوت" else "audio",
            style = MaterialTheme.typography.labelSmall,
            color = contentColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 120.dp)
        )
    }
}

/**
 * Red error-tinted icon for the custom-item delete button, with a description in the current
 * language for accessibility.
 */
@Composable
private fun SupplicationDeleteIcon(isArabic: Boolean) {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = if (isArabic) "حذف" else "Delete",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * A direct pass-through to SupplicationAudioControls with the arguments in the same order; the
 * surface and colours around it are set by the caller.
 */
@Composable
private fun SupplicationAudioRow(
    isPlaying: Boolean,
    supplicationEntity: SupplicationEntity,
    onTogglePlayAudio: (SupplicationEntity) -> Unit,
    isArabic: Boolean,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    onRemoveAudio: (SupplicationEntity) -> Unit,
    targetSupplicationIdForAudio: MutableState<Long?>
) {
    SupplicationAudioControls(
        isPlaying,
        supplicationEntity,
        onTogglePlayAudio,
        isArabic,
        launcher,
        onRemoveAudio,
        targetSupplicationIdForAudio
    )
}

/**
 * Label inside the attach button: a primary-tinted clip icon with text in the current language.
 */
@Composable
private fun SupplicationAttachLabel(isArabic: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Icon(
            imageVector = Icons.Default.AttachFile,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = if (isArabic) "إرفاق صوت" else "Attach audio",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * The favorite tint is a fixed colour literal rather than a theme colour, so it stays the same in
 * every theme; unfavorited items use onSurfaceVariant.
 */
@Composable
private fun SupplicationFavoriteIcon(supplicationEntity: SupplicationEntity, isArabic: Boolean) {
    // The description stays the same either way; the state shows in the icon and its tint.
    Icon(
        imageVector = if (supplicationEntity.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
        contentDescription = if (isArabic) "مفضلة" else "Favorite",
        modifier = Modifier.size(18.dp),
        tint = if (supplicationEntity.isFavorite) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * An 18dp share icon inside the 32dp button, with a localized description.
 */
@Composable
private fun SupplicationShareIcon(isArabic: Boolean) {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = if (isArabic) "مشاركة" else "Share",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * An 18dp copy icon inside the 32dp button, with a localized description.
 */
@Composable
private fun SupplicationCopyIcon(isArabic: Boolean) {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = if (isArabic) "نسخ" else "Copy",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
