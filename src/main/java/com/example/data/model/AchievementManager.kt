/*
 * Defines a fixed ladder of ten milestone tiers, keyed by a running total of tasbeeh counts, and
 * the lookups built on it. Every lookup scans MILESTONES in list order, so the list must stay
 * sorted by ascending requiredCount for the current, next and newly crossed tiers to come out
 * right. calculatePoints works from totalCount alone with its own thresholds and does not read the
 * tiers' pointsEarned. isRingStyleUnlocked takes its threshold from the CounterRingStyle itself.
 * No function keeps state; callers pass in the totals.
 */
package com.example.data.model

/**
 * Achievement Milestone Tiers (Spiritual Quest).
 * Each tier defines a total-tasbeeh milestone, its Islamic poetry rewards,
 * continuous total points gain, and unlocked ring styling themes.
 */
object AchievementManager {

    /**
     * Thresholds rise from 1,000 to 50,000. Tiers 1 to 6 name an unlocked ring style, while tiers
     * 7 to 10 omit unlockedRingStyle and so get MilestoneTier's default for that parameter.
     */
    val MILESTONES = listOf(
        MilestoneTier(
            id = 1,
            requiredCount = 1000L,
            titleArabic = "بداية النور",
            titleEnglish = "Dawn of Light",
            poetryEnglish = "First 1,000 tasbeeh counts on the path of dhikr",
            poetryArabic = "أول ألف تسبيحة في مسار الذاكرين",
            pointsEarned = 1,
            iconEmoji = "🌟",
            unlockedRingStyle = CounterRingStyle.EMERALD_GLOW
        ),
        MilestoneTier(
            id = 2,
            requiredCount = 5000L,
            titleArabic = "أنس القلوب",
            titleEnglish = "Solace of Hearts",
            poetryEnglish = "Hearts find serene comfort in remembrance",
            poetryArabic = "القلوب تطمئن بذكر الله وتأنس بقربه",
            pointsEarned = 2,
            iconEmoji = "💫",
            unlockedRingStyle = CounterRingStyle.PULSE_RING
        ),
        MilestoneTier(
            id = 3,
            requiredCount = 10000L,
            titleArabic = "غراس الجنة",
            titleEnglish = "Plants of Paradise",
            poetryEnglish = "10,000 blessed plantings in the gardens of Jannah",
            poetryArabic = "عشرة آلاف غرسة مباركة في رياض الجنان",
            pointsEarned = 3,
            iconEmoji = "👑",
            unlockedRingStyle = CounterRingStyle.ROYAL_GOLD
        ),
        MilestoneTier(
            id = 4,
            requiredCount = 15000L,
            titleArabic = "طمأنينة الروح",
            titleEnglish = "Tranquility of the Soul",
            poetryEnglish = "Inner peace enshrouding the soul on every road",
            poetryArabic = "سكينة تغشى النفس وأجر موصول في كل طريق",
            pointsEarned = 4,
            iconEmoji = "🏁",
            unlockedRingStyle = CounterRingStyle.CARBON_FIBER
        ),
        MilestoneTier(
            id = 5,
            requiredCount = 20000L,
            titleArabic = "سفينة النجاة",
            titleEnglish = "Ark of Salvation",
            poetryEnglish = "20,000 counts serving as an ark of divine safety",
            poetryArabic = "عشرون ألف ذكر حصن منيع وأمان دائم",
            pointsEarned = 5,
            iconEmoji = "💎",
            unlockedRingStyle = CounterRingStyle.CYBER_CYAN
        ),
        MilestoneTier(
            id = 6,
            requiredCount = 25000L,
            titleArabic = "تاج الذكر",
            titleEnglish = "Crown of Dhikr",
            poetryEnglish = "The crown of devotion and exalted remembrance",
            poetryArabic = "تاج رفعة ووقار لمن جعل لسانه رطباً بذكر الله",
            pointsEarned = 6,
            iconEmoji = "✨",
            unlockedRingStyle = CounterRingStyle.MAJESTIC_HALO
        ),
        MilestoneTier(
            id = 7,
            requiredCount = 30000L,
            titleArabic = "نور على نور",
            titleEnglish = "Light Upon Light",
            poetryEnglish = "30,000 counts of ceaseless illumination",
            poetryArabic = "ثلاثون ألف تسبيحة وضياء لا ينطفئ",
            pointsEarned = 7,
            iconEmoji = "☀️"
        ),
        MilestoneTier(
            id = 8,
            requiredCount = 35000L,
            titleArabic = "صفوة الذاكرين",
            titleEnglish = "Elite of the Devoted",
            poetryEnglish = "Exalted rank among those steadfast in remembrance",
            poetryArabic = "مقام كريم بين الذاكرين الله كثيراً والذاكرات",
            pointsEarned = 8,
            iconEmoji = "🏆"
        ),
        MilestoneTier(
            id = 9,
            requiredCount = 40000L,
            titleArabic = "روضة الجنان",
            titleEnglish = "Meadow of Paradise",
            poetryEnglish = "40,000 counts resting under divine mercy",
            poetryArabic = "أربعون ألف تسبيحة في ظلال العرش",
            pointsEarned = 9,
            iconEmoji = "🌺"
        ),
        MilestoneTier(
            id = 10,
            requiredCount = 50000L,
            titleArabic = "فوز الأبرار",
            titleEnglish = "Triumph of the Righteous",
            poetryEnglish = "50,000 counts of supreme triumph and eternal bliss",
            poetryArabic = "خمسون ألف ذكر فوز عظيم ونعيم مقيم",
            pointsEarned = 11,
            iconEmoji = "🥇"
        )
    )

    /** Points per range:
     * - Within 1k-5k: 1 point
     * - Within 5k-10k: 2 points
     * - From 10k on: 3 points, plus 1 point for every further 5000.
     */
    fun calculatePoints(totalCount: Long): Int {
        // Any total below the first threshold earns nothing, including zero and negative totals.
        if (totalCount < 1000L) {
            return 0
        }
        if (totalCount < 5000L) {
            return 1
        }
        if (totalCount < 10000L) {
            return 2
        }
        // Counts whole 5,000 blocks past 10,000 and drops any remainder. For example, 12,000 gives
        // 0 steps and 3 points, 27,500 gives 17,500 / 5,000 = 3 steps and 6 points, and 50,000
        // gives 8 steps and 11 points.
        val steps = ((totalCount - 10000L) / 5000L).toInt()
        return 3 + steps
    }

    fun getCurrentMilestone(totalCount: Long): MilestoneTier? {
        // Takes the highest tier already reached: 7,000 gives tier 2, exactly 10,000 gives tier 3,
        // and anything below 1,000 gives null.
        return MILESTONES.lastOrNull { totalCount >= it.requiredCount }
    }

    fun getNextMilestone(totalCount: Long): MilestoneTier? {
        // Takes the lowest tier not yet reached, so 7,000 gives tier 3, and exactly 5,000 also
        // gives tier 3. At 50,000 or more no tier remains, so null is returned.
        return MILESTONES.firstOrNull { totalCount < it.requiredCount }
    }

    /**
     * Check if adding some count crossed an achievement milestone boundary!
     */
    fun checkNewlyCrossedMilestone(oldCount: Long, newCount: Long): MilestoneTier? {
        // A tier counts as crossed when oldCount was below it and newCount is at or above it. If
        // one jump crosses several tiers, only the lowest is returned, so 4,000 to 12,000 yields
        // tier 2 and not tier 3. Equal counts or a lower newCount cross nothing and give null.
        return MILESTONES.firstOrNull { milestone ->
            oldCount < milestone.requiredCount && newCount >= milestone.requiredCount
        }
    }

    /** Check if ring style is unlocked by accumulated count */
    fun isRingStyleUnlocked(style: CounterRingStyle, totalCount: Long): Boolean {
        // The bound is inclusive, so reaching the style's requiredCount exactly unlocks it.
        return totalCount >= style.requiredCount
    }
}
