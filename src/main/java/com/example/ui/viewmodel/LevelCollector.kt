package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each audio level value into uiState.voiceSoundLevel without scaling.
 */
internal class LevelCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        viewModel._uiState.update { it.copy(voiceSoundLevel = value) }
    }
}
