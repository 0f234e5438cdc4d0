/*
 * A FlowCollector that writes each emitted id into the view model's UI state, using update so
 * concurrent changes to other fields are not lost.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors the playing supplication id, including null, into uiState.playingSupplicationId.
 */
internal class PlayingSupplicationIdCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        viewModel._uiState.update { it.copy(playingSupplicationId = value) }
    }
}
