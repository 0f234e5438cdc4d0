/*
 * Renders the main counting screen of a tasbeeh counter from one TasbeehUiState snapshot. The
 * active dhikr and the settings are read from that snapshot, and each action that changes data
 * (tap, reset, previous/next, dhikr or goal choice, voice, layout toggles) is handed to a callback
 * rather than applied here. The layout is a column with three parts: a top bar of controls with
 * two anchored dropdowns, a middle section with the dhikr text, the voice status and a circular
 * progress counter styled by the chosen ring style, and a bottom bar with previous, reset and
 * next. The pane keeps only local UI state: dropdown open flags, a press interaction source,
 * looping ring animations and the hold-to-reset progress, which a LaunchedEffect advances while
 * the reset button is held. The private helpers at the end render the goal summary, the goal
 * options and the swap icon.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material.icons.filled.SwapHoriz

import com.example.data.model.ButtonSize
import com.example.data.model.CounterRingStyle
import com.example.data.model.DhikrEntity
import com.example.ui.viewmodel.TasbeehUiState

import kotlinx.coroutines.delay

@Composable
fun PrimaryCounterPane(
    uiState: TasbeehUiState,
    onIncrementTap: () -> Unit,
    onResetClick: () -> Unit,
    onNextDhikr: () -> Unit,
    onPrevDhikr: () -> Unit,
    onSelectDhikr: (DhikrEntity) -> Unit,
    onUpdateGoal: (Int) -> Unit,
    onOpenCounterManager: () -> Unit,
    onOpenSettings: () -> Unit,
    onToggleRightPane: () -> Unit,
    onToggleSwapLayout: () -> Unit,
    onToggleVoice: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // activeDhikr may be null, and each read below falls back: empty Arabic text, no
    // transliteration, goal 33 and count 0.
    val activeDhikr = uiState.activeDhikr
    val settings = uiState.settings
    // Only the exact value "ar" switches the labels to Arabic. Any other value, such as "ar-SA" or
    // "en", gives the English labels.
    val isArabic = settings.language == "ar"

    // Local UI states for menu dropdowns and progress loops
    val dhikrDropdownExpanded = remember { mutableStateOf(false) }
    // Each dropdown has its own remembered flag, so opening one does not close the other. The
    // flags survive recomposition but are lost when the pane leaves the composition.
    val goalDropdownExpanded = remember { mutableStateOf(false) }

    // Hold-to-reset state parameters
    val resetHoldProgress = remember { mutableFloatStateOf(0f) }
    // The hold effect below, the reset press handler, the reset label and the percentage text all
    // read or write this one remembered flag. resetHoldProgress holds a fraction from 0 to 1 that
    // the effect writes and the percentage text reads.
    val isHoldingReset = remember { mutableStateOf(false) }
    val holdCoroutineScope = rememberCoroutineScope()

    // While the reset button is held, fill the progress over 800 ms and reset once it is full
    LaunchedEffect(isHoldingReset(isHoldingReset)) {
        // The effect is keyed on the value read here, so any change in that value cancels the
        // running loop and starts the effect again. If the value turns false before the bar fills,
        // the new run takes the else branch and clears the partial progress.
        if (isHoldingReset(isHoldingReset)) {
            // Progress comes from the wall-clock time elapsed since the hold began, not from
            // counting loop passes, so slow frames do not stretch the 800 ms. For example, 400 ms
            // after the start the loop writes 400 / 800 = 0.5, and at 800 ms or later it writes 1.
            val startTime = System.currentTimeMillis()
            val requiredHoldDurationMs = 800f
            while (isHoldingReset(isHoldingReset) && resetHoldProgress(resetHoldProgress) < 1f) {
                val elapsed = System.currentTimeMillis() - startTime
                setResetHoldProgress(resetHoldProgress, (elapsed / requiredHoldDurationMs).coerceIn(0f, 1f))
                // Reaching 1 calls onResetClick once, then writes progress 0 and the held flag
                // false before breaking. This run therefore cannot fire the reset a second time.
                if (resetHoldProgress(resetHoldProgress) >= 1f) {
                    onResetClick()
                    setResetHoldProgress(resetHoldProgress, 0f)
                    setHoldingReset(isHoldingReset, false)
                    break
                }
                // The loop polls about once per 16 ms frame. The delay is also the suspension
                // point where a cancellation caused by a key change takes effect.
                delay(16)
            }
        } else {
            // Clears any partial fill whenever the held value is false, including the first run
            // after composition.
            setResetHoldProgress(resetHoldProgress, 0f)
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .then(
                if (settings.buttonSize == ButtonSize.FULL_PANE) {
                    // Only in FULL_PANE mode does the whole pane count taps. The pointerInput
                    // comes before padding in the chain, so its area includes the 16 dp side and
                    // 10 dp top and bottom padding.
                    Modifier.pointerInput(Unit) {
                        detectTapGestures(onTap = { onIncrementTap() })
                    }
                } else Modifier
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The column has three children: the top bar, a middle column weighted to take all
        // remaining height, and the bottom bar. SpaceBetween keeps the two bars at the top and
        // bottom edges.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // TOP BAR: Settings, Manager, Dhikr Selector, Goal Dropdown, Layout toggles
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left Controls: Settings & Counter Manager
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The settings and manager buttons only invoke their callbacks and own no
                    // state here. Their 44 dp height matches the other top-bar controls, so the
                    // row stays level.
                    Surface(
                        onClick = onOpenSettings,
                        modifier = Modifier
                            .height(44.dp)
                            .testTag("settings_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                        )
                    ) {
                        SettingsEntry(isArabic)
                    }

                    Surface(
                        onClick = onOpenCounterManager,
                        modifier = Modifier
                            .height(44.dp)
                            .testTag("manager_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                        )
                    ) {
                        CountersEntry(isArabic)
                    }
                }

                // Center Control: Dhikr Selector dropdown
                Box {
                    // Quick selector of Full Arabic display string
                    Surface(
                        onClick = { openDhikrDropdown(dhikrDropdownExpanded) },
                        modifier = Modifier
                            .height(44.dp)
                            .testTag("dhikr_selector_dropdown"),
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
                        )
                    ) {
                        // The selector face shows the active dhikr. Tapping it sets the local flag
                        // through openDhikrDropdown and does not change the selection.
                        ActiveDhikrRow(uiState, activeDhikr)
                    }

                    // DropdownMenu positions itself against the enclosing Box, so the list opens
                    // at the selector. Its visibility comes only from the value read through
                    // dhikrDropdownExpanded, and a dismissal (outside tap or back) goes through
                    // closeDhikrDropdown.
                    DropdownMenu(
                        expanded = dhikrDropdownExpanded(dhikrDropdownExpanded),
                        onDismissRequest = { closeDhikrDropdown(dhikrDropdownExpanded) },
                        modifier = Modifier
                            .background(MaterialTheme.colorScheme.surface)
                            .border(width = 1.dp, color = MaterialTheme.colorScheme.outline, shape = RoundedCornerShape(8.dp))
                    ) {
                        // DhikrDropdownItems receives the same remembered flag object as the menu,
                        // along with onSelectDhikr and the active dhikr.
                        DhikrDropdownItems(uiState, onSelectDhikr, activeDhikr, dhikrDropdownExpanded)
                    }
                }

                // Right Controls: Goal Dropdown, Swap Layout & Athkar Pane toggle
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This Box exists to anchor the goal menu under the goal button, in the same
                    // way as the dhikr selector.
                    Box {
                        // Goal Dropdown selector
                        Surface(
                            onClick = { openGoalDropdown(goalDropdownExpanded) },
                            modifier = Modifier
                                .height(44.dp)
                                .testTag("goal_selector_button"),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                            border = androidx.compose.foundation.BorderStroke(
                                1.dp,
                                MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                            )
                        ) {
                            GoalSummaryRow(isArabic, activeDhikr)
                        }

                        // The goal menu closes through setGoalDropdownExpanded on dismissal. After
                        // a choice, GoalDropdownItems writes the flag's value directly. Both paths
                        // act on the same remembered state.
                        DropdownMenu(
                            expanded = goalDropdownExpanded(goalDropdownExpanded),
                            onDismissRequest = { setGoalDropdownExpanded(goalDropdownExpanded, false) },
                            modifier = Modifier
                                .background(MaterialTheme.colorScheme.surface)
                        ) {
                            // Choosing a goal only calls onUpdateGoal. The summary text changes
                            // once the new goal comes back through uiState.
                            GoalDropdownItems(onUpdateGoal, isArabic, activeDhikr, goalDropdownExpanded)
                        }
                    }

                    // Quick Swap Position Toggle Button
                    Surface(
                        onClick = onToggleSwapLayout,
                        modifier = Modifier
                            .height(44.dp)
                            .testTag("swap_layout_counter_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                        )
                    ) {
                        SwapPositionsRow(isArabic)
                    }

                    // Quick Athkar Pane visibility trigger
                    Surface(
                        onClick = onToggleRightPane,
                        modifier = Modifier
                            .height(44.dp)
                            .testTag("toggle_athkar_pane_button"),
                        shape = RoundedCornerShape(12.dp),
                        color = if (settings.isRightPaneVisible) {
                            // The tint shows whether the right pane is currently visible. The tap
                            // itself only calls onToggleRightPane, and the tint follows the next
                            // settings update.
                            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
                        },
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                        )
                    ) {
                        AthkarPaneIcon(isArabic, settings)
                    }
                }
            }

            // MIDDLE PANEL: Core Tasbeeh Tap button & Progress arc
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Arabic Athkar text
                val arabicFontSize = 34.sp * settings.dhikrFontSizeScale
                // The font scale multiplies the 34 sp base, and the line height is 1.35 times the
                // result. For example, at scale 1.2 the text is 40.8 sp with a line height of
                // about 55.1 sp.
                val displayArabicText = activeDhikr?.arabicText ?: ""
                Text(
                    text = displayArabicText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                        .testTag("dhikr_arabic_label"),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = arabicFontSize,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = (arabicFontSize.value * 1.35f).sp
                )

                // English transliteration (only when the dhikr has one)
                val txStr = activeDhikr?.englishTransliteration
                // A null or empty transliteration hides the line. A string made only of spaces is
                // not empty, so it still takes a line.
                if (!txStr.isNullOrEmpty()) {
                    Text(
                        text = txStr,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 1.dp),
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.5.sp
                        ),
                        textAlign = TextAlign.Center
                    )
                }

                // Hands-free voice status toggle
                Row(
                    modifier = Modifier
                        .padding(vertical = 6.dp)
                        .testTag("hands_free_status_bar"),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chip has three tints. Listening and speaking gives primaryContainer,
                    // listening alone gives a stronger surfaceVariant (alpha 0.8), and not
                    // listening gives a faint one (alpha 0.4). The border is primary whenever
                    // listening. A tap only calls onToggleVoice.
                    Surface(
                        onClick = onToggleVoice,
                        shape = RoundedCornerShape(20.dp),
                        color = if (uiState.isVoiceListening) {
                            if (uiState.isVoiceSpeaking) {
                                MaterialTheme.colorScheme.primaryContainer
                            } else {
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f)
                            }
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                        },
                        border = BorderStroke(
                            1.dp,
                            if (uiState.isVoiceListening) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                            }
                        )
                    ) {
                        Text(
                            text = when {
                                // Speaking is checked before listening, so it wins when both are
                                // true. A speaking flag without listening still shows "Speaking…",
                                // while the chip keeps the not-listening tint.
                                uiState.isVoiceSpeaking -> if (isArabic) "يتحدث…" else "Speaking…"
                                uiState.isVoiceListening -> if (isArabic) "يستمع…" else "Listening…"
                                else -> if (isArabic) "التحكم الصوتي متوقف" else "Hands-free off"
                            },
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                            fontSize = 12.sp
                        )
                    }

                    // Status, speaking state, detected phrase and sound level
                    VoiceTasbeehRow(uiState, isArabic)
                }

                Spacer(modifier = Modifier.height(4.dp))

                // With no active dhikr the ring shows 0 of 33. A stored goal of 0 is passed
                // through unchanged.
                val target = activeDhikr?.targetGoal ?: 33
                val current = activeDhikr?.currentCount ?: 0
                // A goal of 0 yields no progress, which also avoids dividing by zero. Otherwise
                // the ratio is clamped to 0..1. For example, 20 of 33 gives about 0.606, or a 218°
                // arc, and 50 of 33 clamps to 1, a full circle.
                val progressPercentage = if (target > 0) {
                    (current.toFloat() / target.toFloat()).coerceIn(0f, 1f)
                } else 0f

                // Each count change eases the arc to its new fraction over 200 ms. Switching to
                // another dhikr animates the arc to that dhikr's fraction the same way.
                val animatedProgress by animateFloatAsState(
                    targetValue = progressPercentage,
                    animationSpec = tween(200, easing = FastOutSlowInEasing),
                    label = "progress"
                )

                // Counter circle ring size based on layout settings
                val ringSize = when (settings.buttonSize) {
                    // This when has no else branch, so every ButtonSize entry must map to a
                    // diameter. A new entry will not compile until it gets a branch here.
                    // FULL_PANE still draws a 220 dp ring even though the whole pane also counts
                    // taps.
                    ButtonSize.MEDIUM -> 170.dp
                    ButtonSize.LARGE -> 210.dp
                    ButtonSize.GIANT -> 245.dp
                    ButtonSize.FULL_PANE -> 220.dp
                }

                // Interactive tap scale for physical touch feeling
                val interactionSource = remember { MutableInteractionSource() }
                // The same interaction source is handed to the counter Surface below, so pressing
                // the circle drives isPressed. The whole ring, glow included, then shrinks to 94%
                // over 120 ms. Taps elsewhere in FULL_PANE mode do not trigger this scale.
                val isPressed by interactionSource.collectIsPressedAsState()
                val buttonScaleTarget = if (isPressed) 0.94f else 1f
                val scaleAnim by animateFloatAsState(
                    targetValue = buttonScaleTarget,
                    animationSpec = tween(120),
                    label = "tap_scale"
                )

                // One infinite transition drives all ring effects and runs whatever style is
                // chosen. Only PULSE_RING reads the pulse values, and only MAJESTIC_HALO reads the
                // halo angle.
                val infiniteRingTransition = rememberInfiniteTransition(label = "ring_style_effects")
                // Pulse ring scale and alpha waves
                val pulseRingScale by infiniteRingTransition.animateFloat(
                    initialValue = 1.0f,
                    targetValue = 1.08f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1100, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "pulse_ring_scale"
                )
                // Both pulse values use the same 1100 ms reversing tween. Scale and alpha
                // therefore rise and fall together, and one full in-and-out cycle takes 2200 ms.
                // The halo angle restarts from 0 after each 7000 ms turn.
                val pulseRingAlpha by infiniteRingTransition.animateFloat(
                    initialValue = 0.25f,
                    targetValue = 0.75f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1100, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "pulse_ring_alpha"
                )

                // Continuously rotating halo angle
                val haloAuraAngle by infiniteRingTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(7000),
                        repeatMode = RepeatMode.Restart
                    ),
                    label = "halo_aura_angle"
                )

                val selectedRingStyle = settings.counterRingStyle
                // Theme colors are read here because the Canvas draw lambda is not composable and
                // cannot read MaterialTheme itself.
                val primaryCol = MaterialTheme.colorScheme.primary
                val secondaryCol = MaterialTheme.colorScheme.secondary

                Box(
                    modifier = Modifier
                        .size(ringSize)
                        .scale(scaleAnim)
                        .testTag("primary_tap_button"),
                    contentAlignment = Alignment.Center
                ) {
                    // Pulsing outer glow
                    if (selectedRingStyle == CounterRingStyle.PULSE_RING) {
                        // The pulse glow is the first child, so it draws under the arcs and the
                        // counter. Its scale goes up to 1.08, which lets the glow spread past the
                        // ring's own bounds.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .scale(pulseRingScale)
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        listOf(
                                            Color(0xFF38BDF8).copy(alpha = pulseRingAlpha * 0.45f),
                                            Color(0xFF818CF8).copy(alpha = pulseRingAlpha * 0.15f),
                                            Color.Transparent
                                        )
                                    )
                                )
                                .border(2.dp, Color(0xFF38BDF8).copy(alpha = pulseRingAlpha), CircleShape)
                        )
                    }

                    // Static cyan glow
                    if (selectedRingStyle == CounterRingStyle.CYBER_CYAN) {
                        // The static cyan glow is a layer under the arcs, just as the pulse glow
                        // is.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        listOf(
                                            Color(0xFF00E5FF).copy(alpha = 0.25f),
                                            Color(0xFF00B0FF).copy(alpha = 0.1f),
                                            Color.Transparent
                                        )
                                    )
                                )
                                .border(1.5.dp, Color(0xFF00E5FF).copy(alpha = 0.5f), CircleShape)
                        )
                    }

                    // Static emerald glow
                    if (selectedRingStyle == CounterRingStyle.EMERALD_GLOW) {
                        // The emerald glow follows the same layering. At most one of the three
                        // glow layers can be present, because each checks a different style.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        listOf(
                                            Color(0xFF10B981).copy(alpha = 0.28f),
                                            Color(0xFF059669).copy(alpha = 0.1f),
                                            Color.Transparent
                                        )
                                    )
                                )
                                .border(1.5.dp, Color(0xFF10B981).copy(alpha = 0.55f), CircleShape)
                        )
                    }

                    // The track color is read from the theme outside the Canvas for the same
                    // reason as the colors above.
                    val trackColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // A stroke is centered on its path, so the arcs are inset by 1.2 stroke
                        // widths to keep the 8 dp stroke inside the canvas. The inset is 9.6 dp,
                        // and the stroke covers 5.6 dp to 13.6 dp from the edge. The counter
                        // Surface starts 12 dp in and overlaps the stroke's innermost 1.6 dp.
                        val strokeWidthPx = 8.dp.toPx()
                        val outerRadiusPadding = strokeWidthPx * 1.2f
                        val arcTopLeft = Offset(outerRadiusPadding, outerRadiusPadding)
                        // The arc box loses the inset on both sides. For example, a 170 dp ring
                        // gives a 150.8 dp square arc box.
                        val arcSize = Size(size.width - outerRadiusPadding * 2f, size.height - outerRadiusPadding * 2f)

                        // Rotating halo behind the ring
                        if (selectedRingStyle == CounterRingStyle.MAJESTIC_HALO) {
                            // drawCircle with no radius fills the largest centered circle.
                            // Rotating the canvas turns the sweep gradient, so the soft highlight
                            // circles the ring once every 7 s.
                            rotate(degrees = haloAuraAngle) {
                                drawCircle(
                                    brush = Brush.sweepGradient(colors = listOf(Color.Transparent, primaryCol.copy(alpha = 0.15f), secondaryCol.copy(alpha = 0.08f), Color.Transparent))
                                )
                            }
                        }

                        // Draw background faded track
                        drawArc(
                            color = trackColor,
                            startAngle = 0f,
                            sweepAngle = 360f,
                            useCenter = false,
                            topLeft = arcTopLeft,
                            size = arcSize,
                            style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                        )

                        // Progress arc draw
                        if (animatedProgress > 0f) {
                            // The arc starts at -90°, which is 12 o'clock in drawArc's
                            // clockwise-from-3-o'clock angles. Nothing is drawn at zero progress.
                            // The sweep is capped at 360°, so the arc never wraps past one turn.
                            drawArc(
                                color = primaryCol,
                                startAngle = -90f,
                                sweepAngle = (animatedProgress * 360f).coerceAtMost(360f),
                                useCenter = false,
                                topLeft = arcTopLeft,
                                size = arcSize,
                                style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                            )
                        }
                    }

                    // The goal celebration takes priority over every ring style. CLASSIC has no
                    // branch and falls to the else branch, which uses primary at alpha 0.8. The
                    // result colors both the border and the shadow.
                    val ringBorderColor = when {
                        uiState.isGoalCelebration -> secondaryCol
                        selectedRingStyle == CounterRingStyle.EMERALD_GLOW -> Color(0xFF10B981)
                        selectedRingStyle == CounterRingStyle.PULSE_RING -> Color(0xFF818CF8)
                        selectedRingStyle == CounterRingStyle.ROYAL_GOLD -> Color(0xFFFFD700)
                        selectedRingStyle == CounterRingStyle.CARBON_FIBER -> Color(0xFFEF4444)
                        selectedRingStyle == CounterRingStyle.CYBER_CYAN -> Color(0xFF00E5FF)
                        selectedRingStyle == CounterRingStyle.MAJESTIC_HALO -> Color(0xFFFFD700)
                        else -> primaryCol.copy(alpha = 0.8f)
                    }

                    // This when over the ring style has no else branch, so a new CounterRingStyle
                    // entry will not compile until it gets a background here. The two color whens
                    // beside it would silently give a new entry the primary fallback.
                    val ringBackgroundBrush = when (selectedRingStyle) {
                        CounterRingStyle.CLASSIC -> Brush.radialGradient(
                            listOf(
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f),
                                MaterialTheme.colorScheme.surface.copy(alpha = 0.98f)
                            )
                        )
                        CounterRingStyle.EMERALD_GLOW -> Brush.radialGradient(
                            listOf(Color(0xFF064E3B).copy(alpha = 0.85f), Color(0xFF022C22).copy(alpha = 0.98f))
                        )
                        CounterRingStyle.PULSE_RING -> Brush.radialGradient(
                            listOf(Color(0xFF1E1B4B).copy(alpha = 0.85f), Color(0xFF0F172A).copy(alpha = 0.98f))
                        )
                        CounterRingStyle.ROYAL_GOLD -> Brush.radialGradient(
                            listOf(Color(0xFF2E2207).copy(alpha = 0.88f), Color(0xFF140F02).copy(alpha = 0.98f))
                        )
                        CounterRingStyle.CARBON_FIBER -> Brush.radialGradient(
                            listOf(Color(0xFF1E293B).copy(alpha = 0.9f), Color(0xFF090D14).copy(alpha = 0.98f))
                        )
                        CounterRingStyle.CYBER_CYAN -> Brush.radialGradient(
                            listOf(Color(0xFF082F49).copy(alpha = 0.85f), Color(0xFF030712).copy(alpha = 0.98f))
                        )
                        CounterRingStyle.MAJESTIC_HALO -> Brush.radialGradient(
                            listOf(Color(0xFF2E1065).copy(alpha = 0.88f), Color(0xFF090314).copy(alpha = 0.98f))
                        )
                    }

                    // The number color uses the same priority as the border: celebration first,
                    // then the style, then primary for CLASSIC.
                    val counterTextColor = when {
                        uiState.isGoalCelebration -> secondaryCol
                        selectedRingStyle == CounterRingStyle.EMERALD_GLOW -> Color(0xFF34D399)
                        selectedRingStyle == CounterRingStyle.PULSE_RING -> Color(0xFFE0E7FF)
                        selectedRingStyle == CounterRingStyle.ROYAL_GOLD -> Color(0xFFFFD700)
                        selectedRingStyle == CounterRingStyle.CARBON_FIBER -> Color(0xFFF1F5F9)
                        selectedRingStyle == CounterRingStyle.CYBER_CYAN -> Color(0xFF00E5FF)
                        selectedRingStyle == CounterRingStyle.MAJESTIC_HALO -> Color(0xFFFFFBEB)
                        else -> primaryCol
                    }

                    // This circle is the tap target in every button size. It shares the
                    // interaction source above, and its 12 dp padding leaves the outer part of the
                    // progress stroke visible around it.
                    Surface(
                        onClick = onIncrementTap,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(12.dp)
                            .shadow(16.dp, CircleShape, spotColor = ringBorderColor),
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.95f),
                        border = androidx.compose.foundation.BorderStroke(2.5.dp, ringBorderColor),
                        interactionSource = interactionSource
                    ) {
                        // CenterCounterBox receives the raw count and goal rather than the clamped
                        // fraction, along with the style colors and the settings.
                        CenterCounterBox(
                            count = current,
                            goal = target,
                            ringStyle = selectedRingStyle,
                            numberColor = counterTextColor,
                            centerBgBrush = ringBackgroundBrush,
                            isArabic = isArabic,
                            settings = settings
                        )
                    }

                    // Goal reached celebration overlay
                    androidx.compose.animation.AnimatedVisibility(
                        visible = uiState.isGoalCelebration,
                        enter = scaleIn() + fadeIn(),
                        exit = scaleOut() + fadeOut()
                    ) {
                        // As the last child of a center-aligned Box, the emoji draws centered on
                        // top of the counter. It scales and fades in and out with
                        // isGoalCelebration.
                        Text(text = "🎉", fontSize = 48.sp)
                    }
                }
            }

            // BOTTOM BAR: Previous, Reset, Next
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The previous and next buttons share a fixed 78 by 56 dp size and only invoke
                // their callbacks.
                Surface(
                    onClick = onPrevDhikr,
                    modifier = Modifier
                        .height(56.dp)
                        .width(78.dp)
                        .testTag("previous_dhikr_button"),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        PreviousIconBox(isArabic)
                    }
                }

                // Reset button: tap to reset, or hold when hold-to-reset is enabled
                Surface(
                    modifier = Modifier
                        .height(56.dp)
                        .pointerInput(settings.holdToReset) {
                            // The reset Surface has no onClick, so all of its input comes from
                            // this pointerInput. The block is keyed on holdToReset, so changing
                            // the setting restarts the detector in the other mode. In hold mode,
                            // each press passes the remembered flag and the press position to
                            // holdResetOnPress. Otherwise a single tap calls onResetClick at once.
                            if (settings.holdToReset) {
                                detectTapGestures(onPress = { holdResetOnPress(isHoldingReset, it) })
                            } else {
                                detectTapGestures(onTap = { onResetClick() })
                            }
                        }
                        .testTag("reset_counter_button"),
                    shape = RoundedCornerShape(18.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f),
                    border = BorderStroke(1.5.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // ResetLabelContent gets both hold states and the settings, and the
                        // percentage appears beside it only while the held flag is true.
                        ResetLabelContent(settings, resetHoldProgress, isArabic, isHoldingReset)
                        // The percentage truncates toward zero. For example, 0.5 shows "50%" and
                        // 0.999 shows "99%", so "100%" only appears when progress is exactly 1.
                        if (isHoldingReset(isHoldingReset)) {
                            Text(
                                text = "${(resetHoldProgress(resetHoldProgress) * 100).toInt()}%",
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                Surface(
                    onClick = onNextDhikr,
                    modifier = Modifier
                        .height(56.dp)
                        .width(78.dp)
                        .testTag("next_dhikr_button"),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        NextIconContent(isArabic)
                    }
                }
            }
        }
    }
}

/**
 * Shows the active goal in a compact row: a localized "Goal" label, then the number, or ∞ for 0.
 * With no active dhikr the number falls back to 33, the same default as the ring.
 */
@Composable
private fun GoalSummaryRow(
    isArabic: Boolean,
    activeDhikr: DhikrEntity?
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = if (isArabic) "الهدف: " else "Goal: ",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
        // A goal of 0 means no limit
        Text(
            text = if ((activeDhikr?.targetGoal ?: 33) == 0) "∞" else "${activeDhikr?.targetGoal ?: 33}",
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Lists six fixed goals in order, with 0 last and labelled as unlimited. The option equal to the
 * active goal is shown bold in the secondary color. A goal not in the list, such as 250, or a null
 * dhikr, highlights no option, even though the summary shows 33 when the dhikr is null. Choosing
 * an option calls onUpdateGoal first and then closes the menu by writing the shared flag's value.
 */
@Composable
private fun GoalDropdownItems(
    onUpdateGoal: (Int) -> Unit,
    isArabic: Boolean,
    activeDhikr: DhikrEntity?,
    goalDropdownExpanded: MutableState<Boolean>
) {
    // Each option's test tag includes its value, so the unlimited choice is tagged goal_option_0.
    listOf(33, 99, 100, 500, 1000, 0).forEach { goal ->
        DropdownMenuItem(
            text = {
                Text(
                    text = if (goal == 0) {
                        // Only 0 gets a word label. Every other goal is shown as its plain number.
                        if (isArabic) "مفتوح (دون حد)" else "Unlimited (∞)"
                    } else {
                        "$goal"
                    },
                    color = if (activeDhikr?.targetGoal == goal) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (activeDhikr?.targetGoal == goal) FontWeight.Bold else FontWeight.Normal
                )
            },
            onClick = {
                onUpdateGoal(goal)
                goalDropdownExpanded.value = false
            },
            modifier = Modifier.testTag("goal_option_$goal")
        )
    }
}

/**
 * Draws only the swap icon, with 10 dp side padding inside the 44 dp surface. There is no visible
 * text, so the localized content description is the control's only label for accessibility
 * services.
 */
@Composable
private fun SwapPositionsRow(isArabic: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = if (isArabic) "تبديل مواقع العداد والأذكار" else "Swap Counter/Athkar positions",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.secondary
        )
    }
}
