package com.example.ui.viewmodel

import kotlinx.coroutines.flow.update

/**
 * Updates the error branch of backup import by clearing the loading state and posting
 * the matching info message with the underlying error's text.
 */
internal fun TasbeehViewModel.reportImportError(isArabic: Boolean, e: Exception) {
    // Same reset as the success path. A null localizedMessage appears as the text "null".
    _uiState.update { it.copy(isBackupOperationInProgress = false, backupProgressMessage = "") }
    showInfoMessage(
        if (isArabic) "خطأ أثناء استيراد البيانات: ${e.localizedMessage}"
        else "Error during import: ${e.localizedMessage}"
    )
}
