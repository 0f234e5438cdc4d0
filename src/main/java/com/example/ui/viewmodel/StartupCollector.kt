/*
 * Applies each combined emission of dhikrs, supplications and settings to the UI state. It keeps
 * the current active dhikr if it is still listed. Otherwise it uses the repository's last active
 * one or the first entry, and points voice counting at its Arabic text. Vault totals are copied in
 * on every emission. A time-based athkar selection runs once, on the first emission that has
 * supplications.
 */
package com.example.ui.viewmodel

import com.example.data.model.AppSettings
import com.example.data.model.DhikrEntity
import com.example.data.model.SupplicationEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class StartupCollector(private val viewModel: TasbeehViewModel) : FlowCollector<Triple<List<DhikrEntity>, List<SupplicationEntity>, AppSettings>> {
    override suspend fun emit(value: Triple<List<DhikrEntity>, List<SupplicationEntity>, AppSettings>) {
        val dhikrs = value.first
        val supps = value.second
        val st = value.third
        val currentVaultCum = viewModel.achievementsVault.lifetimePresses
        val currentVaultPoints = viewModel.achievementsVault.earnedPoints
        if (dhikrs.isNotEmpty()) {
            val lastId = viewModel.repository.lastActiveDhikrId
            val currentActive = viewModel._uiState.value.activeDhikr
            // An active dhikr that has since been removed falls through to lastId, then to the
            // first entry.
            val selected = if (currentActive != null && dhikrs.any { it.id == currentActive.id }) {
                dhikrs.first { it.id == currentActive.id }
            } else {
                dhikrs.find { it.id == lastId } ?: dhikrs.first()
            }
            val idx = dhikrs.indexOfFirst { it.id == selected.id }.coerceAtLeast(0)
            viewModel.voiceCounterManager.updateTargetDhikr(selected.arabicText)
            viewModel._uiState.update {
                it.copy(dhikrList = dhikrs, activeDhikr = selected, activeIndex = idx, supplications = supps, settings = st, cumulativeTotalCount = currentVaultCum, totalEarnedPoints = currentVaultPoints)
            }
        } else {
            // With no dhikrs, the previous list, active dhikr and index are left untouched.
            viewModel._uiState.update {
                it.copy(supplications = supps, settings = st, cumulativeTotalCount = currentVaultCum, totalEarnedPoints = currentVaultPoints)
            }
        }
        // Initial load automatic time-based selection on startup
        if (!viewModel.hasHandledStartupTimeSelection && supps.isNotEmpty()) {
            // The flag is set before the call, so later emissions skip the selection.
            viewModel.hasHandledStartupTimeSelection = true
            viewModel.handleStartupTimeBasedAthkar(supps, st)
        }
    }
}
