package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each detected phrase into uiState.lastDetectedVoicePhrase as it arrives.
 */
internal class PhraseCollector(private val viewModel: TasbeehViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._uiState.update { it.copy(lastDetectedVoicePhrase = value) }
    }
}
