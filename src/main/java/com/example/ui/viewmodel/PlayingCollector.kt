package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each playback flag into uiState.isAudioPlaying as it arrives.
 */
internal class PlayingCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._uiState.update { it.copy(isAudioPlaying = value) }
    }
}
