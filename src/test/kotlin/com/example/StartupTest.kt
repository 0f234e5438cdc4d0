/*
 * Launches MainActivity on a freshly reset database and checks two things once it has loaded: that
 * startup seeded the rows, read straight from the DAO, and that the first dhikr shows with a zero
 * count.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import com.example.data.local.TasbeehDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ -> resetDatabase(); base }.around(compose)

    @Test
    fun emptyDatabaseIsSeededAndFirstDhikrShown() {
        compose.awaitLoaded()
        val dao = TasbeehDatabase.getDatabase(compose.activity).tasbeehDao()
        runBlocking {
            // Six dhikr and ten supplications exist only because startup seeded the empty
            // database.
            assertEquals(6, dao.getAllDhikrList().size)
            assertEquals(10, dao.getAllSupplicationsList().size)
        }
        compose.onNodeWithTag("dhikr_arabic_label").assertTextEquals("أستغفر الله")
        compose.onNodeWithTag("counter_number_display", useUnmergedTree = true).assertIsDisplayed()
            .assertTextEquals("0")
    }
}
