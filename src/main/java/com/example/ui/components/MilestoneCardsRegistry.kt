/*
 * Defines the fixed, ordered set of six milestone cards that can be unlocked, at thresholds of
 * 1,000, 5,000, 10,000, 15,000, 20,000 and 25,000. Each entry pairs Arabic and English titles, a
 * display count string, a verse or saying with its source, three theme colors and style flags.
 * Tiers 3 to 6 each turn on a different single flag, while tiers 1 and 2 turn on none. Callers
 * read the list directly or look a card up by tier number through getTier, which maps the 1-based
 * tier onto the list position.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Declared as an object, so one shared list is built once and reused by every caller.
 */
object MilestoneCardsRegistry {
    /**
     * Entries are kept in ascending tier and requiredCount order, with tier n stored at index n-1.
     * getTier depends on this, so an inserted or reordered card must keep its tier number equal to
     * its position plus one. The countNumberAr strings are written by hand in Arabic-Indic digits
     * and are not derived from requiredCount, so both must be changed together.
     */
    val TIERS = listOf(
        // Tier 1: 1,000
        MilestoneCardData(
            tier = 1,
            requiredCount = 1000L,
            titleAr = "بداية النور",
            titleEn = "Dawn of Light",
            badgeAr = "وسام: بداية النور",
            countNumberAr = "١,٠٠٠",
            countTypeAr = "ذِكْر",
            verseAr = "فَاذْكُرُونِي أَذْكُرْكُمْ",
            verseSourceAr = "سورة البقرة: ١٥٢",
            primaryColor = Color(0xFF00E676),
            secondaryColor = Color(0xFF00C853),
            accentGlowColor = Color(0xFF69F0AE),
            hasCrown = false,
            isCrystalDome = false,
            isMechanicalTitanium = false,
            isIslamicArch = false
        ),
        // Tier 2: 5,000
        MilestoneCardData(
            tier = 2,
            requiredCount = 5000L,
            titleAr = "أنس القلوب",
            titleEn = "Solace of Hearts",
            badgeAr = "وسام: أُنسُ القُلوب",
            countNumberAr = "٥,٠٠٠",
            countTypeAr = "تَسْبِيحَة",
            verseAr = "أَلَا بِذِكْرِ اللَّهِ تَطْمَئِنُّ الْقُلُوبُ",
            verseSourceAr = "سورة الرعد: ٢٨",
            primaryColor = Color(0xFF00E5FF),
            secondaryColor = Color(0xFF00B0FF),
            accentGlowColor = Color(0xFF18FFFF),
            hasCrown = false,
            isCrystalDome = false,
            isMechanicalTitanium = false,
            isIslamicArch = false
        ),
        // Tier 3: 10,000
        MilestoneCardData(
            tier = 3,
            requiredCount = 10000L,
            titleAr = "غراس الجنة",
            titleEn = "Plants of Paradise",
            badgeAr = "وسام: غِرَاسُ الجَنَّة",
            countNumberAr = "١٠,٠٠٠",
            countTypeAr = "اسْتِغْفَار",
            verseAr = "وَالذَّاكِرِينَ اللَّهَ كَثِيرًا وَالذَّاكِرَاتِ أَعَدَّ اللَّهُ لَهُم مَّغْفِرَةً وَأَجْرًا عَظِيمًا",
            verseSourceAr = "سورة الأحزاب: ٣٥",
            primaryColor = Color(0xFFFFD700),
            secondaryColor = Color(0xFFFFA000),
            accentGlowColor = Color(0xFFFFF8E1),
            hasCrown = false,
            isCrystalDome = false,
            isMechanicalTitanium = false,
            isIslamicArch = true
        ),
        // Tier 4: 15,000
        MilestoneCardData(
            tier = 4,
            requiredCount = 15000L,
            titleAr = "طمأنينة الروح",
            titleEn = "Tranquility of the Soul",
            badgeAr = "وسام: طُمَأْنِينَةُ الرُّوح",
            countNumberAr = "١٥,٠٠٠",
            countTypeAr = "ذِكْر",
            verseAr = "حَيَاةُ القُلُوبِ فِي ذِكْرِ عَلَّامِ الغُيُوب",
            verseSourceAr = "حكمة السلف الصالح",
            primaryColor = Color(0xFFECEFF1),
            secondaryColor = Color(0xFFB0BEC5),
            accentGlowColor = Color(0xFFFFFFFF),
            hasCrown = false,
            isCrystalDome = false,
            isMechanicalTitanium = true,
            isIslamicArch = false
        ),
        // Tier 5: 20,000
        MilestoneCardData(
            tier = 5,
            requiredCount = 20_000L,
            titleAr = "سفينة النجاة",
            titleEn = "Ark of Salvation",
            badgeAr = "وسام: سَفِينَةُ النَّجَاة",
            countNumberAr = "٢٠,٠٠٠",
            countTypeAr = "تَسْبِيحَة",
            verseAr = "وَسَبِّحْ بِحَمْدِ رَبِّكَ قَبْلَ طُلُوعِ الشَّمْسِ وَقَبْلَ غُرُوبِهَا",
            verseSourceAr = "سورة طه: ١٣٠",
            primaryColor = Color(0xFF00B0FF),
            secondaryColor = Color(0xFF0288D1),
            accentGlowColor = Color(0xFF80D8FF),
            hasCrown = false,
            isCrystalDome = true,
            isMechanicalTitanium = false,
            isIslamicArch = false
        ),
        // Tier 6: 25,000
        MilestoneCardData(
            tier = 6,
            requiredCount = 25_000L,
            titleAr = "تاج الذكر",
            titleEn = "Crown of Dhikr",
            badgeAr = "وسام: تَاجُ الذِّكْر",
            countNumberAr = "٢٥,٠٠٠",
            countTypeAr = "ذِكْر",
            verseAr = "لَا يَزَالُ لِسَانُكَ رَطْبًا مِنْ ذِكْرِ اللهِ",
            verseSourceAr = "حديث شريف - جامع الترمذي",
            primaryColor = Color(0xFFFFD700),
            secondaryColor = Color(0xFFFF8F00),
            accentGlowColor = Color(0xFFFFF9C4),
            hasCrown = true,
            isCrystalDome = false,
            isMechanicalTitanium = false,
            isIslamicArch = false
        )
    )


    /**
     * Takes the 1-based tier number rather than a list index. For example, tierIndex 1 gives index
     * 0 and returns "Dawn of Light", and tierIndex 6 gives index 5 and returns "Crown of Dhikr".
     */
    fun getTier(tierIndex: Int): MilestoneCardData? {
        // getOrNull turns out-of-range input such as 0, a negative number or 7 into null instead
        // of throwing, so callers must handle the null case.
        return TIERS.getOrNull(tierIndex - 1)
    }
}
