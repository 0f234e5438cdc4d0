/*
 * Holds one dhikr phrase with its Arabic and English texts, an Int currentCount toward targetGoal
 * (default 33), a Long totalCount, orderIndex, custom flag and category.
 */
package com.example.data.model

data class DhikrEntity(
    val id: Long = 0,
    val arabicText: String,
    val englishTransliteration: String = "",
    val englishTranslation: String = "",
    val currentCount: Int = 0,
    val targetGoal: Int = 33,
    val totalCount: Long = 0,
    val orderIndex: Int = 0,
    val isCustom: Boolean = false,
    val category: String = "general"
)
