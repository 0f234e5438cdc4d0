/*
 * Saves a user-entered supplication off the main thread: any picked audio is copied into app
 * storage first, then the trimmed text is added through the repository as a favorite and a
 * confirmation is shown.
 */
package com.example.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.example.data.model.SupplicationEntity
import com.example.util.AudioFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun TasbeehViewModel.onSaveCustomSupplication(
    audioUri: Uri?,
    arabic: String,
    translation: String,
    category: String,
    customTitle: String
) {
    viewModelScope.launch(Dispatchers.IO) {
        val timestamp = System.currentTimeMillis()
        // Without audio the pair stays null, so audioPath and audioFileName are stored as null;
        // the timestamp ties the copy's base name to the save time.
        val internalPair = if (audioUri != null) {
            AudioFileUtils.copyAudioToInternalStorage(
                getApplication(),
                audioUri,
                "dua_custom_$timestamp"
            )
        } else null

        // orderIndex equals the current list size, so the new entry sorts after the existing ones;
        // a blank category falls back to general.
        val newSupp = SupplicationEntity(
            arabicText = arabic.trim(),
            englishTranslation = translation.trim(),
            category = category.trim().ifEmpty { "general" },
            customTitle = customTitle.trim(),
            orderIndex = _uiState.value.supplications.size,
            isFavorite = true,
            audioPath = internalPair?.first,
            audioFileName = internalPair?.second
        )
        repository.addSupplication(newSupp)
        // A language setting of "ar" gives the Arabic message; any other value gives English.
        showInfoMessage(if (_uiState.value.settings.language == "ar") "تم حفظ الدعاء بنجاح" else "Supplication saved successfully")
    }
}
