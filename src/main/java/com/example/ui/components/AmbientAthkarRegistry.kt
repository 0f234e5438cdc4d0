package com.example.ui.components

/**
 * Athkar the screensaver rotates through. Each item pairs the Arabic text (first) with its English
 * translation (second); the overlay shows the translation only in non-Arabic mode. The texts follow
 * the default dhikr seeded by TasbeehRepository, so keep them in step by hand.
 */
object AmbientAthkarRegistry {
    // Must never be empty: the overlay reads ITEMS[0] first and cycles with % ITEMS.size.
    val ITEMS: List<Pair<String, String>> = listOf(
        "سبحان الله" to "Glory be to Allah",
        "الحمد لله" to "All praise is due to Allah",
        "الله أكبر" to "Allah is the Greatest",
        "أستغفر الله" to "I seek forgiveness from Allah",
        "لا حول ولا قوة إلا بالله" to "There is no power nor strength except with Allah",
        "اللهم صلِّ على محمد" to "O Allah, send peace and blessings upon Muhammad",
        // From the morning supplications, without its repeat count.
        "حَسْبِيَ اللَّهُ لا إِلَهَ إِلا هُوَ عَلَيْهِ تَوَكَّلْتُ وَهُوَ رَبُّ الْعَرْشِ الْعَظِيمِ" to
            "Allah is sufficient for me; there is no deity except Him. Upon Him I have relied, and He is the Lord of the Great Throne."
    )
}
