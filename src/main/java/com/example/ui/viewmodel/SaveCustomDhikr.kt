package com.example.ui.viewmodel

import com.example.data.model.DhikrEntity

/**
 * Creates or updates a dhikr-entry in the user's list. When [dhikrId] is `null` (or `0`),
 * a new entity is appended at the end of the list and selected as the active dhikr.
 * Otherwise the matching entry is updated in place and the call is a no-op when it
 * cannot be found.
 */
internal suspend fun TasbeehViewModel.saveCustomDhikr(
    dhikrId: Long?,
    arabic: String,
    transliteration: String,
    translation: String,
    goal: Int
) {
    // Both null and 0 mean a new entry.
    if (dhikrId == null || dhikrId == 0L) {
        // Order equals the current list size, so three entries give order 3 and the new one goes
        // last.
        val newDhikr = DhikrEntity(
            arabicText = arabic.trim(),
            englishTransliteration = transliteration.trim(),
            englishTranslation = translation.trim(),
            targetGoal = goal,
            orderIndex = _uiState.value.dhikrList.size,
            isCustom = true
        )
        val newId = repository.addDhikr(newDhikr)
        // The id returned by addDhikr becomes the last active dhikr.
        repository.lastActiveDhikrId = newId
    } else {
        // Looks only in the UI state's list. An id missing there returns without saving.
        val existingDhikr = _uiState.value.dhikrList.find { it.id == dhikrId } ?: return
        // copy keeps order and other fields, changing only the four edited values.
        repository.updateDhikr(
            existingDhikr.copy(
                arabicText = arabic.trim(),
                englishTransliteration = transliteration.trim(),
                englishTranslation = translation.trim(),
                targetGoal = goal
            )
        )
    }
}
