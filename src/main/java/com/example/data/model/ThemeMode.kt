/*
 * Lists four theme choices, each pairing a key with Arabic and English display titles.
 */
package com.example.data.model

/**
 * Each key is the lowercase snake-case form of its constant's name.
 */
enum class ThemeMode(val key: String, val titleAr: String, val titleEn: String) {
    NIGHT_OLED("night_oled", "ليلي عالي التباين (OLED)", "High-Contrast Dark (OLED)"),
    SLATE_DARK("slate_dark", "رمادي سيارات داكن", "Automotive Dark Slate"),
    CLEAN_DAY("clean_day", "نهاري مشرق", "Clean Day"),
    GOLDEN_AMBER("golden_amber", "عنبري ليلي فاخر", "Golden Amber Luxury")
}
