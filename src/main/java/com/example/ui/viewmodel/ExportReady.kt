/*
 * Ends a successful export by clearing progress state before handing the JSON to the callback.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.update

internal fun exportReady(viewModel: TasbeehViewModel, json: String, onReady: (String) -> Unit) {
    viewModel._uiState.update { it.copy(isBackupOperationInProgress = false, backupProgressMessage = "") }
    onReady(json)
}
