/*
 * Binds a remove-audio callback to one entity, so calling this object as a no-argument function
 * passes that stored item.
 */
package com.example.ui.components

import com.example.data.model.SupplicationEntity

class RemoveAudioAction(
    private val onRemoveAudio: (SupplicationEntity) -> Unit,
    private val item: SupplicationEntity
) : () -> Unit {
    override fun invoke() {
        onRemoveAudio(item)
    }
}
