/*
 * Hosts the Compose tasbeeh screen in a full-screen, landscape, screen-on window and turns
 * steering-wheel and media button presses into count increments. A press can reach the counter
 * through the media session callback, dispatchKeyEvent or onKeyDown. Each path needs the wheel
 * setting on and a first press (repeatCount 0). For backups, the view model hands JSON to a
 * callback, the activity writes it off the main thread, then returns to the main thread to report
 * through showInfoMessage. Every user message is in Arabic when settings.language is "ar".
 */
package com.example

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.session.MediaSession
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.example.ui.TasbeehMainScreen
import com.example.ui.viewmodel.TasbeehViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Stays null if session setup throws; onDestroy deactivates and releases it.
     */
    private var mediaSession: MediaSession? = null
    private val viewModel: TasbeehViewModel by viewModels()

    /**
     * The system picker creates a JSON document; a null uri means the user cancelled, and then
     * nothing happens.
     */
    private val exportBackupLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri: Uri? ->
        uri?.let {
            // The JSON comes through a callback, so writing starts only once the view model has
            // built it; lifecycleScope ties the write to this activity's lifecycle.
            viewModel.exportUnifiedBackup { jsonContent ->
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        // use closes the stream even when write or flush throws, and the exception
                        // then reaches the catch below.
                        contentResolver.openOutputStream(it)?.use { outputStream ->
                            outputStream.write(jsonContent.toByteArray(Charsets.UTF_8))
                            outputStream.flush()
                        }
                        // Reading uiState and posting the message happen back on the main thread.
                        withContext(Dispatchers.Main) {
                            val isAr = viewModel.uiState.value.settings.language == "ar"
                            viewModel.showInfoMessage(
                                if (isAr) "تم تجهيز وحفظ النسخة الاحتياطية الشاملة بنجاح، جاهزة للمشاركة مع المتابعين" 
                                else "Full backup with audio generated successfully! Ready to share with followers."
                            )
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            viewModel.showInfoMessage(failedToSave(e))
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts JSON, any text or any file (see the mime types passed at launch); a null uri means
     * cancel.
     */
    private val importBackupLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri?.let {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Reads the whole document into memory as one UTF-8 string.
                    val content = contentResolver.openInputStream(it)?.use { inputStream ->
                        inputStream.bufferedReader(Charsets.UTF_8).readText()
                    }
                    // If the resolver gives no stream, nothing is imported and no message is
                    // shown.
                    if (content != null) {
                        withContext(Dispatchers.Main) {
                            // The raw text goes to the view model on the main thread.
                            viewModel.importUnifiedBackup(content)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while opening or reading lands here, and the exception's
                    // localized message is shown.
                    withContext(Dispatchers.Main) {
                        viewModel.showInfoMessage(
                            if (viewModel.uiState.value.settings.language == "ar") "فشل قراءة ملف النسخة: ${e.localizedMessage}"
                            else "Failed to read backup file: ${e.localizedMessage}"
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Enforce SCREEN_ORIENTATION_SENSOR_LANDSCAPE for car/automotive dashboards
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        
        // Keep screen on for in-car operations
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // Enable edge-to-edge and hide status bars/navigation bars for full-screen display
        WindowCompat.setDecorFitsSystemWindows(window, false)
        hideSystemBars()

        // Register steering wheel / media session remote commands
        try {
            // Registering a media session lets media-button presses, such as those from a car's
            // controls, reach this callback; any setup failure leaves mediaSession null.
            mediaSession = MediaSession(this, "TasbeehCarMediaSession").apply {
                setCallback(object : MediaSession.Callback() {
                    override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
                        // API 33 and later use the type-safe getParcelableExtra; older versions
                        // need the deprecated untyped form.
                        val keyEvent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            mediaButtonIntent.getParcelableExtra("android.intent.extra.KEY_EVENT", KeyEvent::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            mediaButtonIntent.getParcelableExtra<KeyEvent>("android.intent.extra.KEY_EVENT")
                        }
                        // Only the first ACTION_DOWN is counted, so neither the matching ACTION_UP
                        // nor the repeats of a held button add a second tap.
                        if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.repeatCount == 0) {
                            // The key must be in isSteeringWheelKey's list and the setting
                            // enabled; otherwise the default session handling runs.
                            if (isSteeringWheelKey(keyEvent.keyCode) && viewModel.uiState.value.settings.steeringWheelButtonsEnabled) {
                                viewModel.onIncrementTap()
                                return true
                            }
                        }
                        return super.onMediaButtonEvent(mediaButtonIntent)
                    }
                })
                // The session must be active to receive media-button events.
                isActive = true
            }
        } catch (e: Exception) {
            // Failures to set up the media session are ignored
        }

        setContent {
            // Recomposes on each new UI state, and collects only while the lifecycle is at least
            // started.
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()

            // The export file name embeds a year-month-day_hour-minute stamp formatted with
            // Locale.US, so the digits are ASCII whatever the device locale.
            TasbeehMainScreen(
                viewModel = viewModel,
                uiState = uiState,
                onExportBackupClicked = {
                    val dateStr = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
                    exportBackupLauncher.launch("hasanat_full_backup_$dateStr.json")
                },
                onImportBackupClicked = {
                    importBackupLauncher.launch(arrayOf("application/json", "text/*", "*/*"))
                },
                onShareBackupClicked = {
                    viewModel.exportUnifiedBackup { jsonContent ->
                        lifecycleScope.launch {
                            // The backup goes as a file: with its audio it can pass the size that an
                            // intent may carry.
                            val backupFile = try {
                                // The file is written in a cache subfolder under a fixed name, so
                                // each share overwrites the previous one.
                                withContext(Dispatchers.IO) {
                                    File(cacheDir, "shared_backups").apply { mkdirs() }
                                        .resolve("hasanat_full_backup.json").apply { writeText(jsonContent, Charsets.UTF_8) }
                                }
                            } catch (e: Exception) {
                                // lifecycleScope runs on the main thread, so after the IO block
                                // fails the message is posted directly.
                                viewModel.showInfoMessage(failedToSave(e))
                                return@launch
                            }
                            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                type = "application/json"
                                putExtra(Intent.EXTRA_SUBJECT, "حسنات - النسخة الاحتياطية الشاملة مع الصوتيات")
                                // The authority must match a FileProvider declared for this
                                // package, and the file must lie within that provider's configured
                                // paths, or getUriForFile throws.
                                putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@MainActivity, "$packageName.provider", backupFile))
                                // Lets the chosen receiving app read the content URI.
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            startActivity(Intent.createChooser(shareIntent, "مشاركة النسخة الاحتياطية الشاملة (حسنات)"))
                        }
                    }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-hides the bars, which can reappear while the activity is paused.
        hideSystemBars()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars shown by a swipe or a dialog are hidden again once the window regains focus.
        if (hasFocus) {
            hideSystemBars()
        }
    }

    /**
     * Same gate as dispatchKeyEvent: setting on, a listed key and repeatCount 0. A null event
     * falls through to default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isWheelEnabled = viewModel.uiState.value.settings.steeringWheelButtonsEnabled
        if (isWheelEnabled && isSteeringWheelKey(keyCode)) {
            if (event != null && event.repeatCount == 0) {
                viewModel.onIncrementTap()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each touch reports user interaction before normal dispatch, and the touch is never consumed
     * here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        viewModel.notifyUserInteraction()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Runs before views and onKeyDown see the key. Returning true stops the event there, while
     * ACTION_UP and repeats pass through to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        viewModel.notifyUserInteraction()
        val isWheelEnabled = viewModel.uiState.value.settings.steeringWheelButtonsEnabled
        if (isWheelEnabled && event.action == KeyEvent.ACTION_DOWN) {
            val keyCode = event.keyCode
            if (event.repeatCount == 0 && isSteeringWheelKey(keyCode)) {
                viewModel.onIncrementTap()
                return true // consume event
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Media, gamepad shoulder, channel and navigate keys all count as wheel buttons. Adding a code
     * here affects all three input paths.
     */
    private fun isSteeringWheelKey(keyCode: Int): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_BUTTON_L1,
            KeyEvent.KEYCODE_BUTTON_R1,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_CHANNEL_UP,
            KeyEvent.KEYCODE_CHANNEL_DOWN,
            KeyEvent.KEYCODE_NAVIGATE_PREVIOUS,
            KeyEvent.KEYCODE_NAVIGATE_NEXT -> true
            else -> false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deactivated before release so it stops taking media buttons; any exception during
        // teardown is swallowed.
        try {
            mediaSession?.isActive = false
            mediaSession?.release()
        } catch (e: Exception) {
            // Release failures are ignored
        }
        // Cleared so later null-safe calls skip the released session.
        mediaSession = null
    }

    /**
     * Shared by the export and share paths when writing the backup fails.
     */
    private fun failedToSave(e: Exception): String =
        if (viewModel.uiState.value.settings.language == "ar") "فشل حفظ ملف النسخة: ${e.localizedMessage}"
        else "Failed to save backup file: ${e.localizedMessage}"

    private fun hideSystemBars() {
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Swiping from an edge shows the bars briefly, and they then hide again on their own.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }
}
