/*
 * Drives the counter manager dialog and its add, edit and delete dialogs through test tags.
 * Results are checked in three places: DAO rows, the view model's dhikr list, and the screen. Each
 * test starts from the six seeded dhikrs, reset before MainActivity launches by the rule chain.
 * awaitDhikr and the waits on dialog tags disappearing keep assertions behind the asynchronous
 * database writes.
 */
package com.example

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.local.TasbeehDatabase
import com.example.data.model.DhikrEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class CounterManagerTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ -> resetDatabase(); base }.around(compose)

    private val vm get() = compose.activity.viewModelForTest()
    private val dao get() = TasbeehDatabase.getDatabase(compose.activity).tasbeehDao()
    private fun rows(): List<DhikrEntity> = runBlocking { dao.getAllDhikrList() }
    private fun tag(t: String) = compose.onNodeWithTag(t)
    /**
     * True when no node carries the tag, which is how the closing of a dialog is detected.
     */
    private fun gone(t: String) = compose.onAllNodes(hasTestTag(t)).fetchSemanticsNodes().isEmpty()

    /** Waits until the view model's list (fed by the database flow) holds a dhikr matching [p]. */
    private fun awaitDhikr(p: (DhikrEntity) -> Boolean): DhikrEntity {
        // Polls the view model's list, which changes only after the database flow emits. Times out
        // with an exception after 5 s.
        compose.waitUntil(5_000) { vm.uiState.value.dhikrList.any(p) }
        return vm.uiState.value.dhikrList.first(p)
    }

    private fun openManagerRow(id: Long) {
        // Opens the manager only when it is closed, so calling this a second time does not click a
        // button that is already hidden.
        if (gone("counter_manager_dialog")) tag("manager_button").performClick()
        // The rows are in a scrollable list, so the target row is scrolled into composition before
        // it is tagged or clicked.
        tag("counter_manager_list").performScrollToNode(hasTestTag("counter_row_$id"))
    }

    @Test
    fun addedDhikrIsCustomLastAndListedInManagerAndDropdown() {
        compose.awaitLoaded()
        tag("manager_button").performClick()
        tag("add_counter_button").performClick()
        tag("dhikr_arabic_input").performTextInput("سبحان الله وبحمده")
        tag("dhikr_transliteration_input").performTextInput("SubhanAllahi wa bihamdihi")
        tag("dhikr_translation_input").performTextInput("Glory and praise be to Allah")
        tag("dhikr_goal_input").performTextInput("7")
        tag("save_dhikr_button").performClick()
        compose.waitUntil(2_000) { gone("add_edit_dhikr_dialog") }

        val added = awaitDhikr { it.arabicText == "سبحان الله وبحمده" }
        val stored = rows()
        // Six seeded rows plus the new one. It is stored last and gets an id above the seeded 1 to
        // 6.
        assertEquals(7, stored.size)
        assertEquals(added, stored.last())
        assertTrue(added.isCustom && added.id > 6)
        assertEquals("SubhanAllahi wa bihamdihi" to "Glory and praise be to Allah",
            added.englishTransliteration to added.englishTranslation)
        assertEquals(7, added.targetGoal)

        openManagerRow(added.id)
        // Rows show "current / goal", so a fresh dhikr with goal 7 reads "0 / 7".
        tag("counter_row_${added.id}").assert(hasText("0 / 7"))
        tag("counter_manager_close").performClick()
        compose.waitUntil(2_000) { gone("counter_manager_dialog") }

        tag("dhikr_selector_dropdown").performClick()
        tag("dhikr_option_${added.id}").assertIsDisplayed().performClick()
        // Choosing the option in the dropdown must make the new dhikr the active one.
        compose.waitUntil(2_000) { vm.uiState.value.activeDhikr?.id == added.id }
    }

    @Test
    fun editingAnAddedDhikrChangesItsFieldsAndKeepsItsCounts() {
        compose.awaitLoaded()
        // View model actions are called on the UI thread, as screen callbacks would call them.
        compose.runOnUiThread { vm.onSaveCustomDhikr(null, "حسبي الله", "Hasbiyallah", "Allah suffices me", 10) }
        val added = awaitDhikr { it.arabicText == "حسبي الله" }
        compose.runOnUiThread { vm.onSelectDhikr(added) }
        // One tap at a time: each tap writes the count it computed from the screen, on its own IO
        // coroutine, so the next waits until the database and the screen agree.
        for (n in 1..3) {
            compose.runOnUiThread { vm.onIncrementTap() }
            compose.waitUntil(5_000) {
                // Both the stored row and the view model's active dhikr must show n before the
                // next tap.
                runBlocking { dao.getDhikrById(added.id) }?.currentCount == n && vm.uiState.value.activeDhikr?.currentCount == n
            }
        }

        openManagerRow(added.id)
        tag("edit_counter_${added.id}").performClick()
        tag("dhikr_arabic_input").assertTextContains("حسبي الله")
        tag("dhikr_arabic_input").performTextReplacement("حسبي الله ونعم الوكيل")
        tag("dhikr_transliteration_input").performTextReplacement("Hasbunallah")
        tag("dhikr_translation_input").performTextReplacement("Allah is enough")
        // A goal of 0 means unlimited, which shows as "∞" in the row check at the end.
        tag("dhikr_goal_input").performTextReplacement("0")
        tag("save_dhikr_button").performClick()
        compose.waitUntil(2_000) { gone("add_edit_dhikr_dialog") }

        val edited = awaitDhikr { it.arabicText == "حسبي الله ونعم الوكيل" }
        // Editing replaces the text fields and the goal but keeps current and total counts at 3.
        // The row is read back through the DAO.
        assertEquals(
            added.copy(arabicText = "حسبي الله ونعم الوكيل", englishTransliteration = "Hasbunallah",
                englishTranslation = "Allah is enough", targetGoal = 0, currentCount = 3, totalCount = 3),
            runBlocking { dao.getDhikrById(added.id) })
        assertEquals(7, rows().size)
        // The edited dhikr stays active, and its updated copy replaces it in the state.
        assertEquals(edited, vm.uiState.value.activeDhikr)
        tag("counter_row_${added.id}").assert(hasText("3 / ∞"))
    }

    @Test
    fun emptyArabicTextIsRefusedAndCancelClosesWithoutSaving() {
        compose.awaitLoaded()
        tag("manager_button").performClick()
        tag("add_counter_button").performClick()
        // Whitespace-only Arabic text counts as empty. The dialog stays open with the
        // required-field message.
        tag("dhikr_arabic_input").performTextInput("   ")
        tag("dhikr_transliteration_input").performTextInput("Only latin")
        tag("save_dhikr_button").performClick()
        compose.onNodeWithText("نص الذكر بالعربية مطلوب").assertIsDisplayed()
        tag("add_edit_dhikr_dialog").assertIsDisplayed()

        tag("cancel_dhikr_button").performClick()
        compose.waitUntil(2_000) { gone("add_edit_dhikr_dialog") }
        compose.waitForIdle()
        // Cancel must not have stored anything, so the seeded six remain.
        assertEquals(6, rows().size)
        assertTrue(vm.uiState.value.editingDhikr == null && !vm.uiState.value.isAddEditDialogOpen)
    }

    @Test
    fun deleteAsksFirstAndRemovesOnlyAfterConfirm() {
        compose.awaitLoaded()
        tag("manager_button").performClick()
        // The first delete click only opens a confirmation. Cancelling it leaves row 2 shown and
        // stored.
        tag("delete_counter_2").performClick()
        tag("cancel_delete_counter").performClick()
        compose.waitForIdle()
        tag("counter_row_2").assertIsDisplayed()
        assertEquals(6, rows().size)

        tag("delete_counter_2").performClick()
        tag("confirm_delete_counter").performClick()
        compose.waitUntil(5_000) { vm.uiState.value.dhikrList.none { it.id == 2L } }
        assertNull(runBlocking { dao.getDhikrById(2) })
        // The remaining rows keep their ids and their order. Ids are not renumbered.
        assertEquals(listOf(1L, 3L, 4L, 5L, 6L), rows().map { it.id })
        compose.waitUntil(2_000) { gone("counter_row_2") }
    }

    @Test
    fun tappingARowInTheManagerMakesItActive() {
        compose.awaitLoaded()
        openManagerRow(3)
        tag("counter_row_3").performClick()
        compose.waitUntil(2_000) { vm.uiState.value.activeDhikr?.id == 3L }
        // activeIndex is zero-based, so id 3 in the list 1 to 6 sits at index 2.
        assertEquals(2, vm.uiState.value.activeIndex)
        tag("counter_manager_close").performClick()
        compose.waitUntil(2_000) { gone("counter_manager_dialog") }
        tag("dhikr_arabic_label").assertTextEquals("سبحان الله")
    }
}
