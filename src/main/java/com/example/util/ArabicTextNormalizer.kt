package com.example.util

object ArabicTextNormalizer {
    // Arabic diacritics (Tashkeel / Tanween / Shaddah / Sukun), superscript Alef and Tatweel
    private val DIACRITICS_REGEX = "[\\u064B-\\u065F\\u0670\\u0640]".toRegex()

    /**
     * Normalizes Arabic text for robust matching:
     * - Removes diacritics
     * - Converts Alef variants (أ, إ, آ, ٱ) to plain Alef (ا)
     * - Converts Teh Marbuta (ة) to Heh (ه)
     * - Converts Alef Maqsura (ى) to Ya (ي)
     * - Converts Waw variants to Waw (و), Ya variants to Ya (ي)
     * - Replaces punctuation and symbols with spaces, keeping letters and digits
     * - Collapses whitespace, trims and lowercases
     */
    fun normalize(text: String): String {
        if (text.isBlank()) return ""

        var result = text
        // 1. Remove diacritics & tatweel
        result = DIACRITICS_REGEX.replace(result, "")

        // 2. Normalize character variants
        result = result
            .replace('\u0623', '\u0627')  // Alef with Hamza Above -> Alef
            .replace('\u0625', '\u0627')  // Alef with Hamza Below -> Alef
            .replace('\u0622', '\u0627')  // Alef with Madda Above -> Alef
            .replace('\u0671', '\u0627')  // Alef Wasla -> Alef
            .replace('\u0629', '\u0647')  // Teh Marbuta -> Heh
            .replace('\u0649', '\u064a')  // Alef Maqsura -> Ya
            .replace('\u0624', '\u0648')  // Waw with Hamza Above -> Waw
            .replace('\u0626', '\u064a')  // Ya with Hamza Above -> Ya

        // 3. Keep only letters, digits and whitespace (replaces punctuation like emojis, question marks, full stops with spaces)
        result = result.replace(Regex("[^\\p{L}\\p{Nd}\\s]"), " ")

        // 4. Collapse multiple whitespaces to single space and trim
        result = result.replace(Regex("\\s+"), " ").trim().lowercase()
        return result
    }

    /**
     * Counts how many times the specified canonical [targetDhikr] is matched within the provided speech string [spokenText].
     */
    fun countMatches(spokenText: String, targetDhikr: String): Int {
        val normalizedSpoken = normalize(spokenText)
        val normalizedTarget = normalize(targetDhikr)

        // An empty target must stop here: indexOf of an empty string keeps returning the same
        // index, and the loop below would advance by zero forever.
        if (normalizedSpoken.isEmpty() || normalizedTarget.isEmpty()) return 0

        // Robust substring scanning
        var count = 0
        var startIndex = 0
        var foundIndex = normalizedSpoken.indexOf(normalizedTarget, startIndex)
        while (foundIndex != -1) {
            count++
            startIndex = foundIndex + normalizedTarget.length
            foundIndex = normalizedSpoken.indexOf(normalizedTarget, startIndex)
        }

        if (count > 0) return count

        // Alternative fallback: compare both texts with all spaces removed
        val compactTarget = normalizedTarget.replace(" ", "")
        // Removing spaces ignores spacing differences, so ab cd in the target still matches abcd
        // spoken.
        val compactSpoken = normalizedSpoken.replace(" ", "")
        // Targets under 4 characters skip this pass.
        if (compactTarget.length >= 4) {
            var compactStart = 0
            var compactFound = compactSpoken.indexOf(compactTarget, compactStart)
            var compactCount = 0
            while (compactFound != -1) {
                compactCount++
                compactStart = compactFound + compactTarget.length
                compactFound = compactSpoken.indexOf(compactTarget, compactStart)
            }
            if (compactCount > 0) return compactCount
        }

        // Advanced Fallback: check if enough target words appear in the spoken words (at least 70%, minimum 2)
        val targetWords = normalizedTarget.split(" ").filter { it.length >= 2 }
        // Word-overlap pass needs two or more target words of length 2+, and reports at most one
        // match.
        if (targetWords.size >= 2) {
            val spokenWords = normalizedSpoken.split(" ").filter { it.length >= 2 }
            var matches = 0
            for (tw in targetWords) {
                // A word counts as matched when either word contains the other.
                if (spokenWords.any { sw -> sw.contains(tw) || tw.contains(sw) }) {
                    matches++
                }
            }
            // 70% rounded down, at least 2: 5 words need 3 (3.5 floored), and 2 words need both
            // (1.4 becomes 1, raised to 2).
            val threshold = (targetWords.size * 0.7).toInt().coerceAtLeast(2)
            if (matches >= threshold) {
                return 1
            }
        }

        // Fallback: check if a single word dhikr matches any word in spoken text
        if (targetWords.size == 1) {
            // A single-word target reports 1 however often it appears.
            val spokenWords = normalizedSpoken.split(" ")
            if (spokenWords.any { sw -> sw == normalizedTarget || sw.contains(normalizedTarget) }) {
                return 1
            }
        }

        return 0
    }
}
