/*
 * Lists vibration strength levels, from OFF up to STRONG, each with a string key and Arabic and
 * English titles.
 */
package com.example.data.model

enum class HapticIntensity(val key: String, val titleAr: String, val titleEn: String) {
    OFF("off", "إيقاف", "Off"),
    LIGHT("light", "خفيف", "Light"),
    MEDIUM("medium", "متوسط", "Medium"),
    STRONG("strong", "قوي", "Strong")
}
