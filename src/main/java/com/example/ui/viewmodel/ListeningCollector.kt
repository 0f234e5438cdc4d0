package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each listening flag into uiState.isVoiceListening as it arrives.
 */
internal class ListeningCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._uiState.update { it.copy(isVoiceListening = value) }
    }
}
