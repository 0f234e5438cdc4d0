/*
 * Ends a failed backup export by clearing the progress flag and message, then showing an Arabic or
 * English error.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.update

internal fun exportFailed(viewModel: TasbeehViewModel, isArabic: Boolean, e: Exception) {
    viewModel._uiState.update { it.copy(isBackupOperationInProgress = false, backupProgressMessage = "") }
    viewModel.showInfoMessage(
        if (isArabic) "تعذر تجهيز النسخة الاحتياطية: ${e.localizedMessage}"
        else "Failed to export backup: ${e.localizedMessage}"
    )
}
