/*
 * Works the supplications pane of MainActivity through tags and content descriptions, covering
 * filtering, card actions, pane layout and audio. The rule resets the database and shifts the
 * default time zone so the wall clock reads 10:30 at launch. Each test then checks the result
 * wherever it lands: the view model's state, the saved preferences or the rows read through the
 * DAO. Audio runs on Robolectric's shadow media player, which prepares only sources registered
 * with media info, so clip() and playable() register each file the test expects to play.
 */
package com.example

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.data.local.TasbeehDatabase
import com.example.data.model.SupplicationEntity
import java.io.File
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class SupplicationsPaneTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Taken when the test class is built, before the rule changes the default zone, so it can be
     * restored afterwards.
     */
    private val zone = TimeZone.getDefault()

    // The clock reads 10:30, so the pane opens on "morning" (cards 5 and 8).
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        object : Statement() {
            // Unlike a bare apply, this Statement does its work when the test runs; the finally
            // restores the default zone even if the test fails.
            override fun evaluate() {
                resetDatabase()
                setLocalTime(10, 30)
                try { base.evaluate() } finally { TimeZone.setDefault(zone) }
            }
        }
    }.around(compose)

    private val vm get() = compose.activity.viewModelForTest()
    private val state get() = vm.uiState.value
    private val app get() = vm.getApplication<android.app.Application>()
    private val prefs get() = app.getSharedPreferences("tasbeeh_car_prefs", Context.MODE_PRIVATE)
    private val dao get() = TasbeehDatabase.getDatabase(app).tasbeehDao()
    /**
     * Blocks on the DAO, so checks see what was stored rather than what the UI shows.
     */
    private fun row(id: Long) = runBlocking { dao.getSupplicationById(id) }
    private fun tag(t: String) = compose.onNodeWithTag(t)
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5_000, condition)

    /** A card's icon, by its Arabic description, scrolled into view. */
    private fun icon(desc: String, card: Long): SemanticsNodeInteraction {
        // Only nodes inside the given card match; scrolling the lazy list first brings an
        // off-screen card into composition.
        val matcher = hasContentDescription(desc) and hasAnyAncestor(hasTestTag("supplication_card_$card"))
        tag("supplications_list").performScrollToNode(matcher)
        return compose.onNode(matcher)
    }

    /** The wall clock reads h:m:30 through a default zone built on the current instant. */
    private fun setLocalTime(h: Int, m: Int) {
        val day = 86_400_000L
        // The target is milliseconds since local midnight; subtracting the UTC time of day (epoch
        // ms modulo a day) gives the offset. At 20:00:00 UTC, 10:30:30 needs 37 830 000 − 72 000
        // 000 = −34 170 000, about −9.5 h.
        var off = ((h * 3600 + m * 60 + 30) * 1000L - Calendar.getInstance().timeInMillis % day) % day
        // Kotlin's % keeps the sign, so the raw offset lies within ±1 day; this folds it into ±12
        // h. For 3:59:30 at 20:00 UTC, the raw −57 630 000 becomes +28 770 000.
        if (off > day / 2) off -= day else if (off < -day / 2) off += day
        TimeZone.setDefault(SimpleTimeZone(off.toInt(), "test"))
    }

    private fun playable(source: String, ms: Int = 1000) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(ms, 0))

    private fun clip(name: String, ms: Int? = 1000) = File(app.cacheDir, name).apply {
        // 64 bytes holding 0 to 63; with ms null no media info is registered for the file.
        writeBytes(ByteArray(64) { it.toByte() })
        if (ms != null) playable(absolutePath, ms)
    }

    private fun answerPicker(uri: Uri) {
        // Expects the last started request to be a GET_CONTENT picker, then answers it with
        // RESULT_OK and the URI.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun categoryChipsFilterTheCards() {
        compose.awaitLoaded()
        listOf("all", "general", "morning", "evening").forEach { tag("category_chip_$it").assertExists() }
        // Travel holds cards 4 and 9 but not 5; back on all, card 10, the last seeded, can be
        // scrolled to.
        tag("category_chip_travel").performClick()
        compose.waitForIdle()
        assertEquals("travel", state.activeSupplicationCategory)
        tag("supplication_card_4").assertExists()
        tag("supplication_card_9").assertExists()
        tag("supplication_card_5").assertDoesNotExist()
        tag("category_chip_all").performClick()
        tag("supplications_list").performScrollToNode(hasTestTag("supplication_card_10"))
    }

    @Test
    fun heartFlipsFavouriteInTheDatabase() {
        compose.awaitLoaded()
        icon("مفضلة", 5).performClick()
        // Waits until both the stored row and the UI state show the favourite, since the write and
        // the state update need not land together.
        waitFor { row(5)!!.isFavorite && state.supplications.first { it.id == 5L }.isFavorite }
        icon("مفضلة", 5).performClick()
        waitFor { !row(5)!!.isFavorite }
    }

    @Test
    fun shareStartsChooserWithTitleAndTextAndCopyFillsClipboard() {
        compose.awaitLoaded()
        tag("category_chip_travel").performClick()
        // Card 9 is in travel, so choosing that category first puts it in the list.
        icon("مشاركة", 9).performClick()
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        val item = row(9)!!
        // The shared text starts with the card's title and holds its Arabic text; the copy icon
        // then puts exactly that text on the clipboard and shows a toast.
        assertTrue(text, text.startsWith(item.customTitle) && text.contains(item.arabicText))
        icon("نسخ", 9).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(text, clip.getItemAt(0).text.toString())
        assertEquals("تم النسخ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoScrollMovesTheListAtTheChosenSpeedAndIsKept() {
        compose.awaitLoaded()
        tag("category_chip_all").performClick()
        tag("auto_scroll_faster").performClick()
        tag("auto_scroll_faster").performClick()
        // Two presses of faster bring the saved speed to 1.5.
        waitFor { prefs.getFloat("auto_scroll_speed", 0f) == 1.5f }
        tag("supplications_list").performScrollToIndex(0)
        fun offset() = tag("supplications_list").fetchSemanticsNode().config[VerticalScrollAxisRange].value()
        val start = offset()
        // With auto-advance off, frames run only when the test advances the clock, so exactly one
        // second of scrolling is measured.
        compose.mainClock.autoAdvance = false
        tag("auto_scroll_toggle").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        val moved = offset() - start
        // The range 38 to 56 px leaves about ±8 px around the expected 45 px.
        assertTrue("moved $moved px", moved in 38f..56f) // about 30 steps of 1.5 px
        assertTrue(prefs.getBoolean("auto_scroll_supplications", false))
    }

    @Test
    fun paneWidthSwapHideAndRestoreAreKept() {
        compose.awaitLoaded()
        fun bounds() = tag("supplications_list").fetchSemanticsNode().boundsInRoot
        fun shown() = compose.onAllNodesWithTag("supplications_list").fetchSemanticsNodes().isNotEmpty()
        val before = bounds()
        tag("pane_wider").performClick()
        // Each check reads prefs with a default opposite to the expected value, so a missing key
        // fails; one step wider saves 0.45 and widens the list by over 30 px.
        waitFor { prefs.getFloat("right_pane_width", 0f) == 0.45f }
        assertTrue(bounds().width > before.width + 30)
        tag("swap_panes_button").performClick()
        compose.waitForIdle()
        assertTrue(prefs.getBoolean("swap_pane_layout", false))
        assertTrue(bounds().left > before.left + 300) // Arabic: from the left edge to the right
        tag("hide_athkar_pane_button").performClick()
        // Hiding removes the list node entirely; the restore pill brings it back.
        waitFor { !shown() }
        assertFalse(prefs.getBoolean("right_pane_visible", true))
        tag("restore_athkar_pill").performClick()
        waitFor { shown() }
        assertTrue(prefs.getBoolean("right_pane_visible", false))
    }

    @Test
    fun addWithPreviewedAudioThenPlayUntilTheClipEnds() {
        compose.awaitLoaded()
        tag("add_supplication_button").performClick()
        tag("save_supplication_button").performClick() // the Arabic text is required
        assertTrue(state.isAddSupplicationDialogOpen)
        tag("supplication_arabic_input").performTextInput("دعاء تجريبي")
        tag("supplication_translation_input").performTextInput("A test")
        tag("supplication_title_input").performTextInput("عنوان")
        tag("supplication_category_option_morning").performClick()
        val picked = clip("picked.mp3")
        val uri = Uri.fromFile(picked).also { playable(it.toString()) }
        tag("pick_supplication_audio_button").performClick()
        answerPicker(uri)
        tag("preview_supplication_audio_button").performClick()
        waitFor { state.isPreviewAudioPlaying }
        tag("save_supplication_button").performClick()
        // Saving stops the preview, and the new row reaches the state with an audio path.
        waitFor { state.supplications.any { it.arabicText == "دعاء تجريبي" && it.audioPath != null } }
        assertFalse(state.isPreviewAudioPlaying)
        val added = state.supplications.first { it.arabicText == "دعاء تجريبي" }
        assertEquals(listOf("A test", "عنوان", "morning"), listOf(added.englishTranslation, added.customTitle, added.category))
        assertTrue(added.isCustom && added.id > 10) // a new id, not 0
        // The audio is copied into files/audio under a name taken from the new row's id, with the
        // picked bytes unchanged.
        assertEquals(File(app.filesDir, "audio/dua_${added.id}.mp3").path, added.audioPath)
        assertArrayEquals(picked.readBytes(), File(added.audioPath!!).readBytes())

        // The copy gets its own 1000 ms media info; idling the looper for 1500 ms runs past the
        // clip's end, so completion clears the playing state and restores the label.
        playable(added.audioPath!!)
        val play = tag("play_pause_audio_${added.id}")
        play.performClick()
        waitFor { state.playingSupplicationId == added.id && state.isAudioPlaying }
        play.assert(hasText("إيقاف"))
        ShadowLooper.idleMainLooper(1_500, MILLISECONDS)
        waitFor { !state.isAudioPlaying && state.playingSupplicationId == null }
        play.assert(hasText("تشغيل"))
    }

    @Test
    fun deleteAsksThenRemovesRowAndAudioFile() {
        compose.awaitLoaded()
        val audio = clip("custom.mp3", null)
        // A custom row with a plain file (only deletion needs it), inserted through the DAO and
        // then awaited in the state.
        val item = SupplicationEntity(arabicText = "دعاء خاص", category = "morning", isCustom = true, audioPath = audio.path)
        val id = runBlocking { dao.insertSupplication(item) }
        waitFor { state.supplications.any { it.id == id } }
        // Seeded card 5 is not custom and has no delete icon.
        compose.onNode(hasContentDescription("حذف") and hasAnyAncestor(hasTestTag("supplication_card_5"))).assertDoesNotExist()
        icon("حذف", id).performClick()
        tag("confirm_delete_supplication").assertExists()
        // The first click only asks for confirmation; the row stays stored until it is confirmed.
        assertNotNull(row(id))
        tag("confirm_delete_supplication").performClick()
        waitFor { row(id) == null }
        assertFalse(audio.exists())
        waitFor { compose.onAllNodesWithTag("supplication_card_$id").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun attachPlayThenRemoveAudio() {
        compose.awaitLoaded()
        tag("attach_audio_card_5").performClick()
        // Attaching through card 5 stores a copy and keeps the picked file's name.
        answerPicker(Uri.fromFile(clip("morning.mp3")))
        waitFor { row(5)!!.audioPath != null }
        val stored = File(row(5)!!.audioPath!!)
        assertEquals("morning.mp3", row(5)!!.audioFileName)
        assertTrue(stored.exists())
        // The 60 s clip is still playing when its audio is removed, so the removal must also stop
        // playback and delete the copy.
        playable(stored.path, 60_000)
        tag("play_pause_audio_5").performClick()
        waitFor { state.playingSupplicationId == 5L }
        icon("حذف المقطع الصوتي", 5).performClick()
        waitFor { row(5)!!.audioPath == null && state.playingSupplicationId == null }
        assertFalse(stored.exists())
        tag("attach_audio_card_5").assertExists()
    }

    @Test
    fun playerKeepsOneClipAndClearsOnToggleErrorAndBadFile() {
        compose.awaitLoaded()
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records every shadow player in creation order, so players[0] belongs to the first clip.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val a = row(5)!!.copy(audioPath = clip("a.mp3", 60_000).path)
        val b = row(8)!!.copy(audioPath = clip("b.mp3", 60_000).path)
        val idle = { state.playingSupplicationId == null && !state.isAudioPlaying }
        vm.togglePlaySupplicationAudio(a)
        vm.togglePlaySupplicationAudio(b)
        waitFor { state.playingSupplicationId == 8L && state.isAudioPlaying }
        // Starting b released a's player, so only one clip is held at a time.
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
        vm.togglePlaySupplicationAudio(b) // the playing card again: stop
        waitFor(idle)
        vm.togglePlaySupplicationAudio(a)
        waitFor { state.playingSupplicationId == 5L }
        // An error reported by the current player returns the state to idle.
        players.last().invokeErrorListener(1, 0)
        waitFor(idle)
        // A file with no media info never reaches the playing state.
        vm.togglePlaySupplicationAudio(b.copy(audioPath = clip("bad.mp3", null).path))
        compose.waitForIdle()
        assertTrue(idle())
    }

    @Test
    fun startupPicksMorningOrEveningByTheHourAndAutoplaysTheFirstClip() {
        compose.awaitLoaded()
        assertEquals("morning", state.activeSupplicationCategory) // launched at 10:30
        val settings = state.settings
        // Morning runs from 4:00 and evening from 16:00; each pair brackets a boundary by one
        // minute, with the seconds at :30.
        for ((h, m, expected) in listOf(Triple(3, 59, "evening"), Triple(4, 0, "morning"), Triple(15, 59, "morning"), Triple(16, 0, "evening"))) {
            setLocalTime(h, m)
            vm.handleStartupTimeBasedAthkar(state.supplications, settings)
            assertEquals("$h:$m", expected, state.activeSupplicationCategory)
        }
        // Morning: card 5 has no audio, card 8 has; 8 plays and the loaded message shows.
        setLocalTime(10, 30)
        val path = clip("startup.mp3", 60_000).path
        // Only the list passed in gives card 8 audio; the database row is left unchanged.
        val list = state.supplications.map { if (it.id == 8L) it.copy(audioPath = path) else it }
        vm.handleStartupTimeBasedAthkar(list, settings.copy(autoPlayAthkarOnStartup = true))
        // 3.5 s of looper time gives the autoplay room to start before the checks.
        ShadowLooper.idleMainLooper(3_500, MILLISECONDS)
        assertEquals(8L, state.playingSupplicationId)
        assertTrue(state.isAudioPlaying)
        assertEquals("تم تحميل أذكار الصباح تلقائياً", state.infoMessage)
    }
}
