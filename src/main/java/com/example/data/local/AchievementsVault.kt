/*
 * Persists the lifetime press count, the unlocked milestone badges and the chosen counter ring
 * style in a private SharedPreferences file, and mirrors the count and style into StateFlows for
 * observers. Badge and ring style unlocks come from the lifetime count through AchievementManager,
 * so each read checks them against the current count. The mutating methods are synchronized on the
 * instance, so their read-then-write steps don't interleave with each other.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import com.example.data.model.AchievementManager
import com.example.data.model.CounterRingStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AchievementsVault(context: Context) {
    private val vaultPrefs: SharedPreferences =
        context.getSharedPreferences(VAULT_PREF_NAME, Context.MODE_PRIVATE)

    // Reactive streams seeded from the persisted values
    private val _lifetimePressesFlow = MutableStateFlow(lifetimePresses)
    /**
     * Only incrementLifetimePresses and seedInitialLifetimeIfFresh push new values into this flow.
     */
    val lifetimePressesFlow: StateFlow<Long> = _lifetimePressesFlow.asStateFlow()

    private val _selectedRingStyleFlow = MutableStateFlow(selectedRingStyle)
    /**
     * Only setSelectedRingStyle pushes new values here; the seed value has already passed the
     * unlock check in the getter.
     */
    val selectedRingStyleFlow: StateFlow<CounterRingStyle> = _selectedRingStyleFlow.asStateFlow()

    val lifetimePresses: Long
        get() = vaultPrefs.getLong(KEY_LIFETIME_PRESSES, 0L)

    @Synchronized
    fun incrementLifetimePresses(count: Long = 1L): Long {
        // A zero or negative count writes nothing and returns the stored total unchanged.
        if (count <= 0L) return lifetimePresses
        val current = lifetimePresses
        val updated = current + count
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next read of lifetimePresses already sees the new total; e.g. stored 99 plus
        // count 1 saves, emits and returns 100.
        vaultPrefs.edit().putLong(KEY_LIFETIME_PRESSES, updated).apply()
        _lifetimePressesFlow.value = updated
        return updated
    }

    val earnedPoints: Int
        get() = AchievementManager.calculatePoints(lifetimePresses)

    val unlockedMilestoneBadges: Set<Int>
        get() {
            // Badge ids are kept as strings because SharedPreferences only stores string sets;
            // entries that don't parse as Int are dropped.
            val stored = vaultPrefs.getStringSet(KEY_UNLOCKED_BADGES, emptySet()) ?: emptySet()
            val parsed = stored.mapNotNull { it.toIntOrNull() }.toSet()
            // Badges for every milestone already reached by the lifetime count are included even if never recorded
            val earnedFromPresses = AchievementManager.MILESTONES
                .filter { lifetimePresses >= it.requiredCount }
                .map { it.id }
                .toSet()
            return parsed + earnedFromPresses
        }

    @Synchronized
    fun recordUnlockedMilestoneBadge(level: Int) {
        // Starts from the merged set, so milestone ids derived from the count are persisted along
        // with the new level; adding an id already present leaves the set as it was.
        val current = unlockedMilestoneBadges.toMutableSet()
        current.add(level)
        vaultPrefs.edit().putStringSet(KEY_UNLOCKED_BADGES, current.map { it.toString() }.toSet()).apply()
    }

    val selectedRingStyle: CounterRingStyle
        get() {
            // A missing key resolves to the classic style's key before the lookup.
            val key = vaultPrefs.getString(KEY_SELECTED_RING_STYLE, CounterRingStyle.CLASSIC.key) ?: CounterRingStyle.CLASSIC.key
            val style = CounterRingStyle.fromKey(key)
            // Falls back to the classic style if the stored one is not unlocked
            return if (isRingStyleUnlocked(style)) style else CounterRingStyle.CLASSIC
        }

    @Synchronized
    fun setSelectedRingStyle(style: CounterRingStyle): Boolean {
        // A locked style is rejected without touching the stored value or the flow, and the caller
        // gets false.
        return if (isRingStyleUnlocked(style)) {
            vaultPrefs.edit().putString(KEY_SELECTED_RING_STYLE, style.key).apply()
            _selectedRingStyleFlow.value = style
            true
        } else {
            false
        }
    }

    fun isRingStyleUnlocked(style: CounterRingStyle): Boolean {
        return AchievementManager.isRingStyleUnlocked(style, lifetimePresses)
    }

    @Synchronized
    fun seedInitialLifetimeIfFresh(legacyCount: Long) {
        // Only a store still at zero takes the legacy value, so an existing count is never
        // overwritten; e.g. stored 0 with legacy 500 becomes 500, while stored 40 stays 40.
        if (lifetimePresses == 0L && legacyCount > 0L) {
            vaultPrefs.edit().putLong(KEY_LIFETIME_PRESSES, legacyCount).apply()
            _lifetimePressesFlow.value = legacyCount
        }
    }

    companion object {
        /**
         * Renaming the file or any key makes existing installs read defaults, because the old
         * entries stay under their old names.
         */
        const val VAULT_PREF_NAME = "hasanat_achievements_vault"
        const val KEY_LIFETIME_PRESSES = "lifetime_tasbeeh_presses"
        const val KEY_UNLOCKED_BADGES = "unlocked_milestone_badges"
        const val KEY_SELECTED_RING_STYLE = "selected_counter_ring_style"
    }
}
