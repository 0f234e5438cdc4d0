package com.example.ui.viewmodel

import kotlin.Result
import kotlinx.coroutines.flow.update

/**
 * Finishes backup import: clears the loading state, refreshes the achievement counters
 * in UI state on success, and posts the matching info message.
 */
internal fun TasbeehViewModel.reportImportSuccess(result: Result<*>, isArabic: Boolean) {
    // Loading state is cleared on both outcomes before the result is checked.
    _uiState.update { it.copy(isBackupOperationInProgress = false, backupProgressMessage = "") }
    if (result.isSuccess) {
        // Totals are re-read from achievementsVault only on success. A failed import leaves the
        // previous totals in UI state.
        _uiState.update {
            it.copy(
                cumulativeTotalCount = achievementsVault.lifetimePresses,
                totalEarnedPoints = achievementsVault.earnedPoints
            )
        }
        showInfoMessage(
            if (isArabic) "تم استيراد النسخة الاحتياطية الشاملة بنجاح وتفعيل كافة الصوتيات"
            else "Full backup with audio imported successfully!"
        )
    } else {
        showInfoMessage(
            if (isArabic) "فشل استيراد النسخة: تأكد من صحة الملف"
            else "Failed to import backup: invalid file"
        )
    }
}
