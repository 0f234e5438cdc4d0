/*
 * Feeds a Boolean flow's values into the view model's UI state, touching one field only.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each preview playback flag into uiState.isPreviewAudioPlaying unchanged.
 */
internal class PreviewingCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The compare-and-set loop in update keeps fields that other writers change concurrently.
        viewModel._uiState.update { it.copy(isPreviewAudioPlaying = value) }
    }
}
