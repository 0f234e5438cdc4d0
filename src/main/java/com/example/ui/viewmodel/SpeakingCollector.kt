package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each speaking flag into uiState.isVoiceSpeaking as it arrives.
 */
internal class SpeakingCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._uiState.update { it.copy(isVoiceSpeaking = value) }
    }
}
