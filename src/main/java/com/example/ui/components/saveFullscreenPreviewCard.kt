package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ── Save Card Logic ──────────────────────────────────────────────────────────
private fun saveFullscreenPreviewCard(
    context: Context,
    card: MilestoneCardData,
    scope: kotlinx.coroutines.CoroutineScope,
    isArabic: Boolean,
    isSavingState: MutableState<Boolean>
) {
    // The callback's thread is not assumed, so the state reset and Toast are moved onto
    // Dispatchers.Main, where Compose state and Toast belong.
    MilestoneCardBitmapRenderer.saveCardToGallery(context, card) { success ->
        scope.launch(Dispatchers.Main) {
            // Cleared on success and failure alike, so the saving indicator ends either way.
            isSavingState.value = false
            val msg = if (success) {
                if (isArabic) "تم حفظ البطاقة بنجاح في المعرض" else "Card saved to Gallery"
            } else {
                if (isArabic) "فشل حفظ الصورة" else "Failed to save card"
            }
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
