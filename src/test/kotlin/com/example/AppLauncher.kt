/*
 * Captures the running app on a desktop machine rather than checking it: MainActivity starts under
 * the Compose test rule, the test waits for the view model to load an active dhikr, then dumps
 * every text and content description and saves a screenshot of the decor view.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine: Robolectric is the Android host. It launches MainActivity as
 * the launcher would, lets it settle, prints the texts on the screen and writes a PNG of it to
 * the path in -Dshot.path (target/screen.png by default). It asserts nothing and is left out of
 * the normal test run; README.md has the command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class AppLauncher {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // The readiness signal is the view model's state holding an active dhikr, not any screen
        // element. If none appears within 10 s, waitUntil throws and nothing is captured.
        compose.waitUntil(10_000) { compose.activity.viewModelForTest().uiState.value.activeDhikr != null }
        // Moves the Compose test clock forward one second so entry animations reach their end
        // state before the capture.
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        println("=== Texts on the screen ===")
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's current size, so its dimensions follow the qualifiers
        // in @Config. Native graphics mode is what lets view.draw put real pixels into it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File(System.getProperty("shot.path") ?: "target/screen.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Screen written to ${out.absolutePath} (${bitmap.width}x${bitmap.height}) ===")
    }

    /**
     * Walks the unmerged semantics tree depth first. Each node prints its own texts, then its
     * content descriptions in brackets, then its children in order.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { printTexts(it) }
    }
}
