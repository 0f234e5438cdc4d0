package com.example.data.model

/**
 * Titles and descriptions come in Arabic and English pairs; rewardRingStyle defaults to null.
 */
data class MilestoneTier(
    val level: Int,
    val requiredCount: Long,
    val titleAr: String,
    val titleEn: String,
    val descriptionAr: String,
    val descriptionEn: String,
    val points: Int,
    val iconEmoji: String,
    val rewardRingStyle: CounterRingStyle? = null
)
