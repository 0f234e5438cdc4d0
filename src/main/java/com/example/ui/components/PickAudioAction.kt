/*
 * Packages the per-card "pick audio" step as a no-argument function object: each call stores the
 * item's id in the shared state and then launches the picker with an audio MIME filter, so the id
 * is set before any result can arrive.
 */
package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.example.data.model.SupplicationEntity

class PickAudioAction(
    private val item: SupplicationEntity,
    private val cardAudioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val targetSupplicationIdForAudio: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        // Remember which card the picked audio belongs to
        targetSupplicationIdForAudio.value = item.id
        cardAudioPickerLauncher.launch("audio/*")
    }
}
