/*
 * Defines the counter ring appearances, each carrying a key, Arabic and English titles and
 * subtitles, an emoji icon and a requiredCount threshold that rises from 0 for CLASSIC to 25,000
 * for MAJESTIC_HALO. fromKey turns a key string back into a style and falls back to CLASSIC.
 */
package com.example.data.model

/**
 * requiredCount is a Long; the entries are declared in strictly ascending order of it (0, 1,000,
 * 5,000, 10,000, 15,000, 20,000, 25,000), so ordinal order matches threshold order.
 */
enum class CounterRingStyle(
    val key: String,
    val titleAr: String,
    val titleEn: String,
    val subtitleAr: String,
    val subtitleEn: String,
    val requiredCount: Long,
    val iconEmoji: String
) {
    /**
     * CLASSIC has the lowest threshold, 0, and is also the value fromKey returns when no key
     * matches.
     */
    CLASSIC(
        key = "classic",
        titleAr = "المظهر القياسي الكلاسيكي",
        titleEn = "Classic Automotive Gray",
        subtitleAr = "إطار سيارات رمادي أنيق مع لمسات ناعمة",
        subtitleEn = "Elegant automotive gray with soft accents",
        requiredCount = 0L,
        iconEmoji = "⚪"
    ),
    EMERALD_GLOW(
        key = "emerald_glow",
        titleAr = "أخضر زمردي متوهج",
        titleEn = "Emerald Green Glowing Border",
        subtitleAr = "توهج زمردي مشرق يبعث على الراحة والسكينة",
        subtitleEn = "Luminous emerald green glow for serene focus",
        requiredCount = 1000L,
        iconEmoji = "🟢"
    ),
    PULSE_RING(
        key = "pulse_ring",
        titleAr = "حلقة نبض حية",
        titleEn = "Soft Pulse Animated Ring",
        subtitleAr = "نبضات ضوئية حية ناعمة تتناغم مع القيادة",
        subtitleEn = "Breathing pulse animation synchronized with driving",
        requiredCount = 5000L,
        iconEmoji = "💫"
    ),
    ROYAL_GOLD(
        key = "royal_gold",
        titleAr = "إطار ذهبي ملكي",
        titleEn = "Royal Gold Metallic Ring",
        subtitleAr = "تدرج ذهبي ملكي معدني فخم وساطع",
        subtitleEn = "Luxurious royal metallic gold ring",
        requiredCount = 10_000L,
        iconEmoji = "👑"
    ),
    CARBON_FIBER(
        key = "carbon_fiber",
        titleAr = "كاربون فايبر رياضي",
        titleEn = "Carbon Fiber Texture Ring",
        subtitleAr = "نقشة ألياف الكربون الرياضية للمركبات الرياضية",
        subtitleEn = "Sporty automotive carbon weave pattern",
        requiredCount = 15_000L,
        iconEmoji = "🏁"
    ),
    CYBER_CYAN(
        key = "cyber_cyan",
        titleAr = "أزرق نيون ليلي (Cyber Cyan)",
        titleEn = "Deep Cyber Cyan Glow",
        subtitleAr = "أزرق نيون تكنولوجي مستقبلي للرؤية الليلية",
        subtitleEn = "High-tech electric cyan night driving illumination",
        requiredCount = 20_000L,
        iconEmoji = "💎"
    ),
    MAJESTIC_HALO(
        key = "majestic_halo",
        titleAr = "حلقة مزدوجة مضيئة (Majestic Halo)",
        titleEn = "Dual Ring Majestic Halo",
        subtitleAr = "إطار مزدوج هالاتي متألق للذاكرين الأبرار",
        subtitleEn = "Dual concentric celestial illuminated halo",
        requiredCount = 25_000L,
        iconEmoji = "✨"
    );

    companion object {
        /**
         * Scans all seven entries for an exact, case-sensitive key match. An empty, unknown or
         * differently cased key returns CLASSIC instead of throwing. For example, "Royal_Gold"
         * gives CLASSIC, while "royal_gold" gives ROYAL_GOLD. values() builds a new array on each
         * call.
         */
        fun fromKey(key: String): CounterRingStyle = values().find { it.key == key } ?: CLASSIC
    }
}
