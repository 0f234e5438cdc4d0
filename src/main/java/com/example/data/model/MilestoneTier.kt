package com.example.data.model

/**
 * Titles and poetry come in Arabic and English pairs; unlockedRingStyle defaults to null.
 */
data class MilestoneTier(
    val id: Int,
    val requiredCount: Long,
    val titleArabic: String,
    val titleEnglish: String,
    val poetryEnglish: String,
    val poetryArabic: String,
    val pointsEarned: Int,
    val iconEmoji: String,
    val unlockedRingStyle: CounterRingStyle? = null
)
