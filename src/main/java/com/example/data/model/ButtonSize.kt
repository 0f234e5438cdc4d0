/*
 * Enumerates tap-button sizes from MEDIUM to FULL_PANE, each with a string key and Arabic and
 * English titles.
 */
package com.example.data.model

enum class ButtonSize(val key: String, val titleAr: String, val titleEn: String) {
    MEDIUM("medium", "متوسط", "Medium"),
    LARGE("large", "كبير", "Large"),
    GIANT("giant", "عملاق", "Giant"),
    FULL_PANE("full_pane", "ملء نصف الشاشة", "Full-Pane Tap Area")
}
