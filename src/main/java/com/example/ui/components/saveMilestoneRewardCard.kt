package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun saveMilestoneRewardCard(
    context: Context,
    card: MilestoneCardData,
    scope: kotlinx.coroutines.CoroutineScope,
    isArabic: Boolean,
    isSavingState: MutableState<Boolean>
) {
    MilestoneCardBitmapRenderer.saveCardToGallery(context, card) { success ->
        scope.launch(Dispatchers.Main) {
            // Reset before the message is built, whichever way the save ended.
            isSavingState.value = false
            val msg = if (success) {
                // Only the Arabic success text names the card, using its Arabic title; the English
                // text stays generic.
                if (isArabic) "تم حفظ وسام ${card.titleAr} في المعرض بنجاح ✨" else "Card saved to Gallery ✨"
            } else {
                if (isArabic) "تعذر حفظ الصورة" else "Failed to save card"
            }
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
