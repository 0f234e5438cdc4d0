package com.example.ui.components

import android.content.Context
import android.net.Uri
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.TextUnit
import com.example.data.model.SupplicationEntity
import com.example.ui.viewmodel.TasbeehUiState

/**
 * Renders one supplication card. The MutableState parameters belong to the caller, and writes to
 * them are how this card reports delete and attach requests.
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
                    // Custom items get a secondary tint so they stand apart from built-in ones.
                    Surface(
                        color = if (item.isCustom) MaterialTheme.colorScheme.secondary.copy(alpha = 0.20f) else MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier.height(24.dp)
                    ) {
                        SupplicationCategoryLabel(item, isArabic)
                    }

                    // Time badge only on the first card of the morning/evening lists
                    if (isFirstCardInView && (uiState.activeSupplicationCategory == "morning" || uiState.activeSupplicationCategory == "evening")) {
                        Surface(
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier.height(24.dp)
                        ) {
                            SupplicationTimeLabel(isArabic)
                        }
                    }

                    // An attached audio shows both this header badge and the audio row below; both
                    // switch to primary colour while this card is playing.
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
                // Present even when empty, so SpaceBetween still pushes the badges to the left.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                ) {
                    if (item.isCustom) {
                        // Remembered with item as the key so the click lambda stays the same
                        // object across recompositions and is rebuilt when a different item is
                        // bound; any value the lambda captures must be in the key, or it keeps
                        // using a stale one.
                        IconButton(
                            onClick = remember(item) {
                                {
                                    // Only marks the item as pending deletion in caller-owned
                                    // state; this card never deletes anything itself. The button
                                    // exists only for custom items.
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
                Surface(
                    color = if (isThisCardPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(
                        1.dp,
                        if (isThisCardPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    ),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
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
                    Surface(
                        onClick = remember(item, cardAudioPickerLauncher) {
                            {
                                // Record which card asked for audio before launching, because the
                                // launcher is shared across cards and its result returns only a
                                // Uri; whoever handles the result reads this id to find the
                                // target.
                                targetSupplicationIdForAudio.value = item.id
                                // The launcher's input is a MIME pattern, so the picker offers
                                // only audio files.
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
                    // Keeps a first child in the SpaceBetween row when the attach button is
                    // hidden, so the action icons stay pinned to the right edge.
                    Spacer(Modifier.width(8.dp))
                }
                // Control actions (right: favorite, share, copy)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.horizontalScroll(rememberScrollState())
                ) {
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
                    // Keys cover every captured value, so a language switch or a new message
                    // callback yields a fresh lambda rather than one that still shares with the
                    // old settings.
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
                    // Keys match what copySupplication receives; onShowMessage is not captured
                    // here, so it is not a key.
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

private fun shareSupplication(
    context: Context,
    supplicationEntity: SupplicationEntity,
    onShowMessage: (String) -> Unit,
    isArabic: Boolean
) {
}

private fun copySupplication(context: Context, isArabic: Boolean, supplicationEntity: SupplicationEntity) {
}

@Composable
private fun SupplicationCategoryLabel(supplicationEntity: SupplicationEntity, isArabic: Boolean) {
}

@Composable
private fun SupplicationTimeLabel(isArabic: Boolean) {
}

@Composable
private fun SupplicationAudioLabel(isPlaying: Boolean, supplicationEntity: SupplicationEntity, isArabic: Boolean) {
}

@Composable
private fun SupplicationDeleteIcon(isArabic: Boolean) {
}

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
}

@Composable
private fun SupplicationAttachLabel(isArabic: Boolean) {
}

@Composable
private fun SupplicationFavoriteIcon(supplicationEntity: SupplicationEntity, isArabic: Boolean) {
}

@Composable
private fun SupplicationShareIcon(isArabic: Boolean) {
}

@Composable
private fun SupplicationCopyIcon(isArabic: Boolean) {
}
