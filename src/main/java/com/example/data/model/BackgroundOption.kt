/*
 * Lists the selectable screen backgrounds, each pairing a string key with Arabic and English
 * display titles; CUSTOM_IMAGE stands for a photo-album image.
 */
package com.example.data.model

enum class BackgroundOption(val key: String, val titleAr: String, val titleEn: String) {
    OLED_BLACK("oled_black", "أسود خالص (OLED)", "Solid Deep Black"),
    DARK_CARBON("dark_carbon", "رمادي كاربون", "Automotive Slate Carbon"),
    GRADIENT_NIGHT("gradient_night", "تدرج ليلي ناعم", "Subtle Night Gradient"),
    CUSTOM_IMAGE("custom_image", "صورة من الألبوم", "Photo Album Image")
}
