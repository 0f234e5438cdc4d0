package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Copies each voice status string into voiceStatusText; update applies it atomically.
 */
internal class StatusCollector(private val viewModel: TasbeehViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._uiState.update { it.copy(voiceStatusText = value) }
    }
}
