package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.model.SupplicationEntity

@Composable
fun SupplicationCardContent(
    isThisCardPlaying: Boolean,
    item: SupplicationEntity,
    onTogglePlayAudio: (SupplicationEntity) -> Unit,
    isArabic: Boolean,
    cardAudioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    onRemoveAudio: (SupplicationEntity) -> Unit,
    targetSupplicationIdForAudio: MutableState<Long?>
) {
    // SpaceBetween keeps the play button at the start and the two icon buttons at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The tag includes the item id so each card's play button is unique in UI tests; the
        // container switches to the error colour while this card plays.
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
            // The launcher's result carries only a Uri, so the card id is written to shared state
            // before launching; setting it afterwards risks the result being matched against a
            // stale id.
            IconButton(
                onClick = {
                    // Remember which card the picked audio belongs to
                    targetSupplicationIdForAudio.value = item.id
                    cardAudioPickerLauncher.launch("audio/*")
                },
                modifier = Modifier.size(38.dp)
            ) {
                AudioPickerIconContent(isArabic, isThisCardPlaying)
            }

            // Removal is left entirely to the caller.
            IconButton(
                onClick = {
                    onRemoveAudio(item)
                },
                modifier = Modifier.size(38.dp)
            ) {
                RemoveAudioIconContent(isArabic, isThisCardPlaying)
            }
        }
    }
}
