/*
 * Exercises the unified backup from end to end: export and import through the view model, the
 * settings buttons that start document and share intents, and the files those produce. Every test
 * starts from a reset database and a freshly launched MainActivity. Assertions read rows straight
 * from the DAO and preferences straight from PreferencesManager, so they check what was stored,
 * not only what the screen state holds. The helpers pump the Robolectric main looper while they
 * wait, because the view model's background work reports back through it.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.example.data.local.PreferencesManager
import com.example.data.local.TasbeehDatabase
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class BackupTest {
    /**
     * Not a rule by itself. It is wrapped by the chain below so that the database reset happens
     * first.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain calls the outer lambda when the chain is applied, before the compose rule's
     * statement runs, so resetDatabase() always runs before MainActivity launches.
     */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ -> resetDatabase(); base }.around(compose)

    /**
     * The exact message the view model must show when an import is rejected. Tests compare it
     * character for character.
     */
    private val failMessage = "فشل استيراد النسخة: تأكد من صحة الملف"
    /**
     * A getter rather than a stored value, so every access goes through the current activity.
     */
    private val vm get() = compose.activity.viewModelForTest()
    private val dao get() = TasbeehDatabase.getDatabase(compose.activity).tasbeehDao()
    /**
     * runBlocking queries the DAO directly, bypassing the view model's flow, so results reflect
     * committed rows.
     */
    private fun dhikrs() = runBlocking { dao.getAllDhikrList() }
    private fun supps() = runBlocking { dao.getAllSupplicationsList() }

    /** compose.waitUntil alone does not run what IO work posts back to the main looper. */
    private fun waitFor(ms: Long = 10_000, cond: () -> Boolean) =
        compose.waitUntil(ms) { ShadowLooper.idleMainLooper(); cond() }

    /** Runs [action] and waits for its end; checks the progress state went up and came down. */
    private fun withProgress(action: () -> Unit) {
        // The collector appends from the emitting thread while the test thread reads, so a
        // thread-safe list is used.
        val seen = CopyOnWriteArrayList<Boolean>()
        // Dispatchers.Unconfined starts collection right away in the caller, so the state flow's
        // current value is recorded before action() runs.
        val job = GlobalScope.launch(Dispatchers.Unconfined) { vm.uiState.collect { seen += it.isBackupOperationInProgress } }
        action()
        // Requires a true followed by a final false. Without the true, the initial false would end
        // the wait before the operation had even started.
        waitFor { seen.last() == false && seen.contains(true) }
        // GlobalScope jobs are not tied to the test, so the collector is cancelled here
        // explicitly.
        job.cancel()
    }

    private fun exportJson(): String {
        var json: String? = null
        withProgress { vm.exportUnifiedBackup { json = it } }
        waitFor { json != null }
        // waitFor throws on timeout, so execution reaches this line only when json has been set.
        return json!!
    }

    private fun import(json: String) = withProgress { vm.importUnifiedBackup(json) }

    private fun openSettingsAndClick(tag: String) {
        compose.onNodeWithTag("settings_button").performClick()
        // The backup row closes the settings column: scroll that column to its end.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasTestTag("screensaver_preview_button")))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 100_000f) }
        compose.onNodeWithTag(tag).performClick()
        // Runs whatever the click posted to the main looper, such as an activity launch, before
        // the caller inspects it.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun exportThenImportRestoresDhikrAudioAndSettings() {
        compose.awaitLoaded()
        val active = vm.uiState.value.activeDhikr!!.id
        // Two taps, with each stored count awaited before the next tap, leave the active dhikr at
        // 2. The export below reports that 2 as cumulativeTasbeehTotal.
        vm.onIncrementTap()
        waitFor { dhikrs().first { it.id == active }.currentCount == 1 }
        vm.onIncrementTap()
        waitFor { dhikrs().first { it.id == active }.currentCount == 2 }

        // The 3000 bytes follow a position-dependent pattern, for example index 40 gives 280,
        // which becomes byte 24. A truncated or shifted restore therefore fails the byte
        // comparison later.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val clip = File(compose.activity.cacheDir, "clip.mp3").apply { writeBytes(bytes) }
        // Uses the third seeded supplication, which assumes the reset database holds at least
        // three.
        val suppId = supps()[2].id
        vm.attachAudioToSupplication(suppId, Uri.fromFile(clip))
        waitFor { supps().first { it.id == suppId }.audioPath != null }
        // Both settings move away from their current values so that restoring them can be
        // observed.
        vm.onUpdateSettings(vm.uiState.value.settings.copy(dhikrFontSizeScale = 1.5f, holdToReset = false))

        val json = exportJson()
        val savedDhikr = dhikrs()
        val savedSupps = supps()
        val savedSettings = vm.uiState.value.settings
        // Locates the exported supplication by its rawId, which matches the database id, rather
        // than by its position in the array.
        val audioEntry = JSONObject(json).getJSONArray("supplications").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.first { it.getLong("rawId") == suppId }
        }
        assertTrue(audioEntry.getBoolean("hasAudio"))
        assertEquals(2L, JSONObject(json).getLong("cumulativeTasbeehTotal"))
        assertEquals("clip.mp3", audioEntry.getString("audioFileName"))

        // Change all three: counts, a new dhikr, the audio (removed) and the setting.
        vm.onIncrementTap()
        // A new custom dhikr with goal 10 brings the table from six rows to seven.
        vm.onSaveCustomDhikr(null, "ذكر جديد", "", "", 10)
        vm.removeAudioFromSupplication(savedSupps.first { it.id == suppId })
        // All three changes must be stored before import, so that any difference afterwards is
        // undone by the import itself.
        waitFor {
            supps().first { it.id == suppId }.audioPath == null && dhikrs().size == 7 &&
                dhikrs().first { it.id == active }.currentCount == 3
        }
        vm.onUpdateSettings(vm.uiState.value.settings.copy(dhikrFontSizeScale = 0.9f, holdToReset = true))

        import(json)
        assertEquals("تم استيراد النسخة الاحتياطية الشاملة بنجاح وتفعيل كافة الصوتيات", vm.uiState.value.infoMessage)
        // Whole-list equality: the added dhikr must be gone and the active count back at 2, not 3.
        assertEquals(savedDhikr, dhikrs())
        assertEquals(savedSupps, supps())
        val restored = supps().first { it.id == suppId }
        // The restored audioPath may point to a new file, but its bytes must equal the original
        // clip's.
        assertArrayEquals(bytes, File(restored.audioPath!!).readBytes())
        assertEquals(savedSettings, vm.uiState.value.settings)
        // Checks the persisted preferences as well as the in-memory state.
        assertEquals(savedSettings, PreferencesManager(compose.activity).loadSettings())
        // The view model's list reaches the restored rows only after the database flow emits, so
        // this waits instead of asserting once.
        waitFor { vm.uiState.value.dhikrList == savedDhikr }
    }

    @Test
    fun invalidAndForeignFilesShowFailureAndChangeNothing() {
        compose.awaitLoaded()
        val beforeDhikr = dhikrs()
        val beforeSupps = supps()
        val stored = { PreferencesManager(compose.activity).loadSettings() }
        val beforeSettings = stored()
        // Valid JSON with a settings object of the right shape. It must still be rejected as a
        // whole, so not even its settings get applied.
        val foreign = """{"app":"NotesKeeper","notes":[{"text":"x"}],"settings":{"language":"en","holdToReset":false}}"""
        for (file in listOf("this is not a backup", foreign)) {
            // Clearing the message stops the previous iteration's failure text from satisfying
            // this iteration's check.
            vm.showInfoMessage("")
            import(file)
            // Passing the input as the assertion message shows which of the two files failed.
            assertEquals(file, failMessage, vm.uiState.value.infoMessage)
            assertEquals(beforeDhikr, dhikrs())
            assertEquals(beforeSupps, supps())
            assertEquals(beforeSettings, stored())
        }
    }

    @Test
    fun partialBackupKeepsWhatTheFileLacks() {
        compose.awaitLoaded()
        val beforeDhikr = dhikrs()
        val beforeSupps = supps()
        val before = PreferencesManager(compose.activity).loadSettings()
        import("""{"app":"hasanat","counters":[],"settings":{"holdToReset":${!before.holdToReset}}}""")
        assertEquals(before.copy(holdToReset = !before.holdToReset), PreferencesManager(compose.activity).loadSettings())
        assertEquals(beforeDhikr, dhikrs())
        assertEquals(beforeSupps, supps())
    }

    @Test
    fun exportLauncherWritesDocumentAndImportLauncherReadsOne() {
        compose.awaitLoaded()
        val shadow = shadowOf(compose.activity)

        openSettingsAndClick("export_backup_button")
        // The export button must launch a create-document request. The test answers it with a
        // local file URI, as a document picker would.
        val createRequest = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, createRequest.action)
        val out = File(compose.activity.cacheDir, "out.json").apply { createNewFile() }
        // receiveResult delivers the result to the activity's registered launcher, which then
        // writes the backup into that file.
        shadow.receiveResult(createRequest, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        waitFor { out.length() > 0 && vm.uiState.value.infoMessage != null }
        assertEquals("تم تجهيز وحفظ النسخة الاحتياطية الشاملة بنجاح، جاهزة للمشاركة مع المتابعين", vm.uiState.value.infoMessage)
        val written = JSONObject(out.readText())
        assertEquals(supps().size, written.getJSONArray("supplications").length())
        assertEquals(dhikrs().size, written.getJSONArray("counters").length())

        // The file read back, with one count changed, is what gets restored.
        val first = dhikrs().first()
        // The first counter's count becomes 17. The same array is also stored under dhikrItems, so
        // both keys carry the change.
        written.getJSONArray("counters").getJSONObject(0).put("currentCount", 17)
        written.put("dhikrItems", written.getJSONArray("counters"))
        val inFile = File(compose.activity.cacheDir, "in.json").apply { writeText(written.toString()) }
        // Clicks import without reopening settings, then runs the looper so the open-document
        // request gets started.
        compose.onNodeWithTag("import_backup_button").performClick()
        ShadowLooper.idleMainLooper()
        val openRequest = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, openRequest.action)
        shadow.receiveResult(openRequest, Activity.RESULT_OK, Intent().setData(Uri.fromFile(inFile)))
        // Waits until the imported count of 17 reaches the stored row.
        waitFor { dhikrs().firstOrNull { it.id == first.id }?.currentCount == 17 }
        // The import must not add or drop counters.
        assertEquals(dhikrs().size, written.getJSONArray("counters").length())
    }

    @Test
    fun shareButtonStartsSendChooserWithBackupJson() {
        compose.awaitLoaded()
        // A recorded clip of 1.5 MB makes a backup past the 1 MB that an intent may carry.
        val clip = File(compose.activity.cacheDir, "long.mp3").apply { writeBytes(ByteArray(1_500_000) { it.toByte() }) }
        vm.attachAudioToSupplication(supps()[0].id, Uri.fromFile(clip))
        waitFor { supps()[0].audioPath != null }
        openSettingsAndClick("share_backup_button")
        val shadow = shadowOf(compose.activity)
        waitFor { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The whole chooser parcels to under 100 000 bytes even with a 1.5 MB clip, which means
        // the backup travels as a stream URI and not as an inline extra.
        assertTrue(Parcel.obtain().run { chooser.writeToParcel(this, 0); dataSize() } < 100_000)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Grants read access to the stream URI, so the chosen app can open the file.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reads the shared document back through the content resolver and parses it as the backup
        // JSON.
        val json = JSONObject(compose.activity.contentResolver.openInputStream(stream)!!.use { it.readBytes().decodeToString() })
        assertEquals("hasanat", json.getString("app"))
        assertEquals(supps().size, json.getJSONArray("supplications").length())
        assertTrue(json.getJSONArray("supplications").getJSONObject(0).getBoolean("hasAudio"))
        // The progress flag must be down once the chooser has started.
        assertFalse(vm.uiState.value.isBackupOperationInProgress)
    }
}
