package com.example.data.model

/**
 * Represents the active state of a successful milestone achievement.
 */
data class MilestoneCelebrationState(
    val milestone: MilestoneTier,
    val unlockedRingStyle: CounterRingStyle? = null,
    val isVisible: Boolean = true
)
