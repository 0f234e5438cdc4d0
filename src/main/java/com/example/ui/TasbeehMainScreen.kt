/*
 * Builds the main screen by reading all state from the TasbeehUiState argument and sending every
 * user action to TasbeehViewModel, so it redraws only when the caller passes a new state. The main
 * function sets text direction from the language, picks a background, and places the counter and
 * supplications panes in a Row whose order and widths come from AppSettings. Flags in the state
 * decide which dialogs, overlays and the restore pill are drawn, all stacked in one Box. Two
 * private RowScope helpers give each pane a Row weight and connect its callbacks. Messages flow
 * from showInfoMessage through uiState.infoMessage into a snackbar.
 */
package com.example.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.example.data.model.AppSettings
import com.example.data.model.BackgroundOption
import com.example.ui.components.AddEditDhikrDialog
import com.example.ui.components.AddSupplicationDialog
import com.example.ui.components.AmbientScreensaverOverlay
import com.example.ui.components.CounterManagerDialog
import com.example.ui.components.MilestoneCelebrationModal
import com.example.ui.components.PrimaryCounterPane
import com.example.ui.components.SettingsModal
import com.example.ui.components.SupplicationsPane
import com.example.ui.theme.TasbeehAutomotiveTheme
import com.example.ui.theme.oledBlack
import com.example.ui.theme.slateDarkBg
import com.example.ui.viewmodel.TasbeehUiState
import com.example.ui.viewmodel.TasbeehViewModel

/**
 * Composes the whole screen. Backup export, import and share come in as plain callbacks rather
 * than view model calls, so file handling stays with the caller; share defaults to a no-op so
 * callers may omit it. Apart from the remembered snackbar host, nothing is stored here: every
 * visible value is read from uiState on each recomposition.
 */
@Composable
fun TasbeehMainScreen(
    viewModel: TasbeehViewModel,
    uiState: TasbeehUiState,
    onExportBackupClicked: () -> Unit,
    onImportBackupClicked: () -> Unit,
    onShareBackupClicked: () -> Unit = {}
) {
    val settings = uiState.settings
    // Only the exact code "ar" selects Arabic. Every other language value, including unknown ones,
    // gets English strings and left-to-right layout.
    val isArabic = settings.language == "ar"
    val layoutDirection = if (isArabic) LayoutDirection.Rtl else LayoutDirection.Ltr

    // Remembered so the same host, and any snackbar it is currently showing, survives
    // recompositions of this screen.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Runs after the system permission prompt closes. On grant it passes true so listening is
    // switched on explicitly rather than toggled. On denial listening is left alone. Either way
    // the outcome goes to the user through showInfoMessage and the snackbar below.
    val micPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            viewModel.toggleVoiceListening(true)
            viewModel.showInfoMessage(if (isArabic) "تم تفعيل التسبيح الصوتي بالمايكروفون" else "Voice Tasbeeh enabled")
        } else {
            viewModel.showInfoMessage(if (isArabic) "يتطلب التسبيح الصوتي إذن المايكروفون" else "Microphone permission required for voice counting")
        }
    }

    // RECORD_AUDIO is checked on each tap because the user can revoke it in system settings at any
    // time. With permission held, the call without an argument toggles listening on or off.
    // Without it, only the request is launched, and listening can start only from the launcher
    // result above, so a denied prompt never turns the microphone on.
    val onToggleVoiceAction = {
        val hasMic = android.content.pm.PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.RECORD_AUDIO
        )
        if (hasMic) {
            viewModel.toggleVoiceListening()
        } else {
            micPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
        }
    }

    // Auto show messages
    LaunchedEffect(uiState.infoMessage) {
        // The effect restarts whenever infoMessage changes. showSnackbar suspends until the
        // snackbar closes, and a new key cancels the running coroutine, which removes the older
        // snackbar so only the newest message stays visible. A null message shows nothing.
        uiState.infoMessage?.let { msg ->
            snackbarHostState.showSnackbar(msg)
        }
    }

    // Overriding LocalLayoutDirection mirrors everything below it. In Arabic, Arrangement.Start,
    // Alignment.CenterStart and the start/end corners and paddings all refer to the right-hand
    // side, so pane order, the restore pill and its rounded corners flip together with no extra
    // code.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
        TasbeehAutomotiveTheme(themeMode = settings.themeMode) {
            // Background selector box
            val baseBgModifier = when (settings.backgroundOption) {
                BackgroundOption.OLED_BLACK -> Modifier.background(oledBlack)
                BackgroundOption.DARK_CARBON -> Modifier.background(slateDarkBg)
                BackgroundOption.GRADIENT_NIGHT -> Modifier.background(
                    Brush.linearGradient(
                        listOf(Color(0xFF070B10), Color(0xFF0D1722), Color(0xFF09141B))
                    )
                )
                // CUSTOM_IMAGE still paints black here. This gives a solid base while the image
                // loads, and when no image URI is set and the image block below is skipped.
                BackgroundOption.CUSTOM_IMAGE -> Modifier.background(oledBlack) // fallback
            }

            // Children of this Box are drawn in order, each later one on top: background image,
            // dim layer, the pane Row, restore pill, snackbar, then the overlays. The AlertDialog
            // and Dialog used further down open in their own windows, so they appear above the Box
            // regardless of order.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(baseBgModifier)
                    .testTag("tasbeeh_main_screen")
            ) {
                // If using custom image, show it behind.
                if (settings.backgroundOption == BackgroundOption.CUSTOM_IMAGE && !settings.customBackgroundImageUri.isNullOrEmpty()) {
                    // Coil loads the stored URI string. Crop scales the image to cover the whole
                    // screen, cutting off edges instead of leaving empty bars.
                    AsyncImage(
                        model = settings.customBackgroundImageUri,
                        contentDescription = "Custom Background",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Dim the image so text is readable
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.65f)))
                }

                val isRightVisible = settings.isRightPaneVisible
                // The ratio is used as a fraction of width. Example: ratio 0.35 gives the counter
                // 0.65; ratio 0.6 gives 0.4, which is raised to 0.5; ratio 0.1 gives 0.9, which is
                // lowered to 0.75. The supplications pane receives the raw ratio, and Row shares
                // width in proportion to the weights. So at 0.6 the counter gets 0.5 out of 1.1,
                // about 45 percent, and the supplications pane about 55 percent.
                val rightPaneRatio = settings.rightPaneWidthPercent

                // The layout: main counter pane plus a collapsible supplications pane.
                // Adjusted width of the main counter takes full space when right is hidden,
                // or shrinks when right pane is manually sized larger.
                val primaryWeight = if (isRightVisible) (1.0f - rightPaneRatio).coerceIn(0.50f, 0.75f) else 1.0f

                // When the supplications pane is hidden, its AnimatedVisibility drops out of the
                // Row after the exit animation. The counter's weight of 1 then takes the full
                // width.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // swapPaneLayout only changes the order in which the two children are emitted;
                    // both branches pass identical arguments. With Start arrangement the first
                    // child sits at the start edge, which is the right side in Arabic.
                    if (settings.swapPaneLayout) {
                        SupplicationsPaneView(
                            settings = settings,
                            isRightVisible = isRightVisible,
                            uiState = uiState,
                            viewModel = viewModel,
                            paneWeight = rightPaneRatio
                        )

                        CounterPaneView(
                            uiState = uiState,
                            viewModel = viewModel,
                            settings = settings,
                            onToggleVoiceAction = onToggleVoiceAction,
                            paneWeight = primaryWeight
                        )
                    } else {
                        CounterPaneView(
                            uiState = uiState,
                            viewModel = viewModel,
                            settings = settings,
                            onToggleVoiceAction = onToggleVoiceAction,
                            paneWeight = primaryWeight
                        )

                        SupplicationsPaneView(
                            settings = settings,
                            isRightVisible = isRightVisible,
                            uiState = uiState,
                            viewModel = viewModel,
                            paneWeight = rightPaneRatio
                        )
                    }
                }

                // Floating Restore handle for minimized right pane
                if (!settings.isRightPaneVisible) {
                    // Drawn only while the supplications pane is hidden, as the way to bring it
                    // back. It sits on the edge where that pane would appear: the start edge when
                    // swapped, otherwise the end edge.
                    Surface(
                        onClick = { viewModel.onToggleRightPane() },
                        modifier = Modifier
                            .align(if (settings.swapPaneLayout) Alignment.CenterStart else Alignment.CenterEnd)
                            .testTag("restore_athkar_pill"),
                        shape = if (settings.swapPaneLayout) {
                            // Only the corners facing into the screen are rounded, so the pill
                            // looks attached to the edge it is aligned to. Example: not swapped,
                            // left-to-right, the pill is on the right with its left corners
                            // rounded.
                            RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp)
                        } else {
                            RoundedCornerShape(topStart = 16.dp, bottomStart = 16.dp)
                        },
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Icon(
                                imageVector = Icons.Default.MenuBook,
                                contentDescription = if(isArabic) "فتح الأذكار" else "Open Athkar",
                                modifier = Modifier.size(20.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = if (isArabic) "الأذكار والأدعية" else "Athkar",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                    }
                }

                // Snackbar overlay
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 16.dp)
                )

                // Modals & Dialogs
                if (uiState.isAddSupplicationDialogOpen) {
                    // Each dialog is composed only while its flag in uiState is true. Dismiss and
                    // save report back to the view model instead of closing locally. The preview
                    // callbacks let the user play a chosen audio URI before saving; playback state
                    // comes back as isPreviewAudioPlaying.
                    AddSupplicationDialog(
                        isArabic = isArabic,
                        isPreviewPlaying = uiState.isPreviewAudioPlaying,
                        onTogglePreviewAudio = { uri -> viewModel.togglePreviewAudio(uri) },
                        onStopPreviewAudio = { viewModel.stopPreviewAudio() },
                        onDismiss = { viewModel.setAddSupplicationDialogOpen(false) },
                        onSave = { ar, tr, cat, title, uri ->
                            viewModel.onSaveCustomSupplication(ar, tr, cat, title, uri)
                        }
                    )
                }

                if (uiState.isCounterManagerOpen) {
                    // Selecting, editing and deleting are forwarded with the chosen item. Editing
                    // passes it to openAddDhikrDialog, and the add/edit dialog below reads
                    // uiState.editingDhikr.
                    CounterManagerDialog(
                        uiState = uiState,
                        onDismiss = { viewModel.setCounterManagerOpen(false) },
                        onSelectCounter = { viewModel.onSelectDhikr(it) },
                        onEditCounter = { viewModel.openAddDhikrDialog(it) },
                        onDeleteCounter = { viewModel.onDeleteDhikr(it) }
                    )
                }

                if (uiState.isAddEditDialogOpen) {
                    // dhikrToEdit comes from uiState.editingDhikr. The save callback passes editId
                    // through unchanged, together with the texts and the goal.
                    AddEditDhikrDialog(
                        dhikrToEdit = uiState.editingDhikr,
                        isArabic = isArabic,
                        onDismiss = { viewModel.closeAddDhikrDialog() },
                        onSave = { editId, ar, tr, en, goal ->
                            viewModel.onSaveCustomDhikr(editId, ar, tr, en, goal)
                        }
                    )
                }

                if (uiState.isSettingsOpen) {
                    // Receives the running totals for display only. The three backup actions are
                    // forwarded straight to this screen's own parameters rather than to the view
                    // model.
                    SettingsModal(
                        settings = settings,
                        cumulativeTotalCount = uiState.cumulativeTotalCount,
                        totalEarnedPoints = uiState.totalEarnedPoints,
                        onDismiss = { viewModel.setSettingsOpen(false) },
                        onUpdateSettings = { viewModel.onUpdateSettings(it) },
                        onSelectRingStyle = { viewModel.onSelectRingStyle(it) },
                        onTriggerScreensaverPreview = { viewModel.triggerScreensaverPreview() },
                        onExportBackup = onExportBackupClicked,
                        onImportBackup = onImportBackupClicked,
                        onShareBackup = onShareBackupClicked,
                        onSetCustomBackgroundImage = { viewModel.onSetCustomBackgroundImage(it) }
                    )
                }

                // Milestone celebration overlay
                uiState.milestoneCelebration?.let { milestone ->
                    MilestoneCelebrationModal(
                        milestone = milestone,
                        isArabic = isArabic,
                        onDismiss = { viewModel.dismissMilestoneCelebration() }
                    )
                }

                // In this file the flag is set true only by CounterPaneView, and only when
                // holdToReset is off. Dismissing and Cancel both set it false. The confirm button
                // calls onResetDhikr and leaves closing the dialog to the view model's state.
                if (uiState.isResetConfirmDialogOpen) {
                    AlertDialog(
                        onDismissRequest = { viewModel.setResetConfirmDialogOpen(false) },
                        title = {
                            Text(
                                text = if (isArabic) "تأكيد تصفير العداد" else "Confirm Reset Counter",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        text = {
                            Text(
                                text = if (isArabic)
                                    "هل أنت متأكد من تصفير عداد \"${uiState.activeDhikr?.arabicText}\"؟"
                                else
                                    "Are you sure you want to reset the counter for \"${uiState.activeDhikr?.arabicText}\"?"
                            )
                        },
                        confirmButton = {
                            Button(
                                onClick = { viewModel.onResetDhikr() },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.error
                                )
                            ) {
                                Text(text = if (isArabic) "تصفير" else "Reset")
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = { viewModel.setResetConfirmDialogOpen(false) }) {
                                Text(text = if (isArabic) "إلغاء" else "Cancel")
                            }
                        }
                    )
                }

                // Processing overlay for backup operations
                if (uiState.isBackupOperationInProgress) {
                    // The empty dismiss handler, plus disabled back-press and outside-click
                    // dismissal, keeps this dialog up until isBackupOperationInProgress turns
                    // false. Input to the screen behind it is blocked for the whole backup or
                    // restore.
                    Dialog(
                        onDismissRequest = { /* cannot dismiss */ },
                        properties = DialogProperties(
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false
                        )
                    ) {
                        Surface(
                            shape = RoundedCornerShape(22.dp),
                            color = MaterialTheme.colorScheme.surface,
                            tonalElevation = 8.dp,
                            modifier = Modifier
                                .padding(16.dp)
                                .testTag("backup_progress_dialog"),
                            border = BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f))
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth(0.85f)
                                    .padding(26.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(48.dp),
                                    color = MaterialTheme.colorScheme.primary,
                                    strokeWidth = 4.dp
                                )
                                // Shows the view model's progress text while it has any
                                // characters. Otherwise it shows a generic message in the current
                                // language.
                                Text(
                                    text = uiState.backupProgressMessage.ifEmpty { if (isArabic) "جاري معالجة النسخة الاحتياطية الشاملة..." else "Processing unified backup archive..." },
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    textAlign = TextAlign.Center
                                )
                                Text(
                                    text = if (isArabic) "يرجى الانتظار، يتم حزم/فك حزم الملفات الصوتية والبيانات بأمان لمنع تجميد الشاشة..." else "Please wait, packaging/unpacking audio blobs securely in background...",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }

                // Enforce Ambient Screensaver Overlay on top of everything
                AmbientScreensaverOverlay(
                    isVisible = uiState.isScreensaverActive,
                    isArabic = isArabic,
                    clockColorHex = settings.screensaverClockColor,
                    textColorHex = settings.screensaverTextColor,
                    clockSizeScale = settings.screensaverClockSizeScale,
                    textSizeScale = settings.screensaverTextSizeScale,
                    onDismiss = { viewModel.dismissScreensaver() }
                )
            }
        }
    }
}

/**
 * The RowScope receiver gives access to weight, so the pane takes its paneWeight share of the Row
 * at full height. The only decision made here is the reset rule; every other action forwards
 * one-to-one to the view model.
 */
@Composable
private fun RowScope.CounterPaneView(
    uiState: TasbeehUiState,
    viewModel: TasbeehViewModel,
    settings: AppSettings,
    onToggleVoiceAction: () -> Unit,
    paneWeight: Float
) {
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .weight(paneWeight)
    ) {
        PrimaryCounterPane(
            uiState = uiState,
            onIncrementTap = { viewModel.onIncrementTap() },
            onResetClick = {
                if (settings.holdToReset) {
                    // With holdToReset on, a reset happens immediately with no confirmation.
                    // Otherwise only the confirmation dialog in the main screen is opened, and the
                    // count is cleared only from its confirm button.
                    viewModel.onResetDhikr()
                } else {
                    viewModel.setResetConfirmDialogOpen(true)
                }
            },
            onNextDhikr = { viewModel.onNextDhikr() },
            onPrevDhikr = { viewModel.onPrevDhikr() },
            onSelectDhikr = { viewModel.onSelectDhikr(it) },
            onUpdateGoal = { viewModel.onUpdateTargetGoal(it) },
            onOpenCounterManager = { viewModel.setCounterManagerOpen(true) },
            onOpenSettings = { viewModel.setSettingsOpen(true) },
            onToggleRightPane = { viewModel.onToggleRightPane() },
            onToggleSwapLayout = { viewModel.onToggleSwapPaneLayout() },
            onToggleVoice = onToggleVoiceAction
        )
    }
}

/**
 * Also a RowScope extension, so that weight and edge padding apply to the animated container
 * rather than to the pane itself. This lets the Row hand over or reclaim its share of width as the
 * pane expands or shrinks.
 */
@Composable
private fun RowScope.SupplicationsPaneView(
    settings: AppSettings,
    isRightVisible: Boolean,
    uiState: TasbeehUiState,
    viewModel: TasbeehViewModel,
    paneWeight: Float
) {
    // Padding goes only on the outer screen edge: start when swapped, since the pane comes first,
    // and end otherwise. That leaves a 12dp gap from the screen edge and none toward the counter
    // pane. Example: not swapped, left-to-right, the pane is on the right with 12dp on its right
    // side.
    AnimatedVisibility(
        visible = isRightVisible,
        enter = expandHorizontally() + fadeIn(),
        exit = shrinkHorizontally() + fadeOut(),
        modifier = Modifier
            .fillMaxHeight()
            .weight(paneWeight)
            .padding(
                start = if (settings.swapPaneLayout) 12.dp else 0.dp,
                end = if (!settings.swapPaneLayout) 12.dp else 0.dp,
                top = 8.dp,
                bottom = 8.dp
            )
    ) {
        // Every callback forwards directly. onShareInfo reuses showInfoMessage, so share feedback
        // reaches the snackbar like other messages. onPaneWeightChange hands the new ratio to
        // onSetRightPaneRatio. Toggling visibility here and tapping the restore pill both call
        // onToggleRightPane.
        SupplicationsPane(
            uiState = uiState,
            onSelectCategory = { viewModel.onSelectSupplicationCategory(it) },
            onToggleFavorite = { viewModel.onToggleFavoriteSupplication(it) },
            onAutoScrollToggle = { viewModel.onToggleAutoScroll() },
            onAutoScrollSpeedChange = { viewModel.onSetAutoScrollSpeed(it) },
            onTogglePaneVisibility = { viewModel.onToggleRightPane() },
            onPaneWeightChange = { viewModel.onSetRightPaneRatio(it) },
            onShareInfo = { viewModel.showInfoMessage(it) },
            onShowAddDialog = { viewModel.setAddSupplicationDialogOpen(true) },
            onSwapPanes = { viewModel.onToggleSwapPaneLayout() },
            onToggleSupplicationAudio = { viewModel.togglePlaySupplicationAudio(it) },
            onAttachAudio = { id, uri -> viewModel.attachAudioToSupplication(id, uri) },
            onRemoveAudio = { viewModel.removeAudioFromSupplication(it) },
            onDeleteCustomSupplication = { viewModel.onDeleteSupplication(it) }
        )
    }
}
