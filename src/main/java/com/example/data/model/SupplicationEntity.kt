/*
 * Holds one supplication: Arabic text plus optional translation, title, category, ordering,
 * favorite and custom flags, and audio.
 */
package com.example.data.model

data class SupplicationEntity(
    val id: Long = 0,
    val arabicText: String,
    val englishTranslation: String = "",
    val category: String = "general",
    val customTitle: String = "",
    val orderIndex: Int = 0,
    val isFavorite: Boolean = false,
    val isCustom: Boolean = false,
    val audioPath: String? = null,
    val audioFileName: String? = null
)
