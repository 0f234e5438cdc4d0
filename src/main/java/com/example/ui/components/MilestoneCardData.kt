package com.example.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Text and colors for one milestone card. The four style flags default to false, and each registry
 * entry sets at most one of them.
 */
data class MilestoneCardData(
    val tier: Int,
    val requiredCount: Long,
    val titleAr: String,
    val titleEn: String,
    val badgeAr: String,
    val countNumberAr: String, // Displayed count number
    val countTypeAr: String,   // e.g. "ذِكْر", "تَسْبِيحَة"
    val verseAr: String,       // Verse or saying text
    val verseSourceAr: String, // Source of the verse or saying
    val primaryColor: Color,
    val secondaryColor: Color,
    val accentGlowColor: Color,
    val hasCrown: Boolean = false,
    val isCrystalDome: Boolean = false,
    val isMechanicalTitanium: Boolean = false,
    val isIslamicArch: Boolean = false
)
