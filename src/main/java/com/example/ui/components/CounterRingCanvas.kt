/*
 * Draws a circular progress ring on a Canvas that fills its parent. It paints a full background
 * track, then, for MAJESTIC_HALO only, an inner gradient halo whose start angle follows
 * haloAuraAngle, then a gradient arc whose sweep follows animatedProgress. The ring style picks
 * the track colour and the progress gradient through two when expressions, and only CLASSIC uses
 * the passed-in colours. Both animated values arrive as State objects read inside the draw lambda,
 * so their changes redraw without recomposing. One centred diameter, taken from the smaller side
 * minus the stroke, is shared by the track and the progress arc.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.example.data.model.CounterRingStyle

// Paints the counter ring, its optional halo aura and the animated progress arc for each ring style.
@Composable
fun CounterRingCanvas(
    counterRingStyle: CounterRingStyle,
    classicTrackColor: Color,
    primaryColor: Color,
    secondaryColor: Color,
    haloAuraAngle: State<Float>,
    animatedProgress: State<Float>
) {
                // The ring takes its size entirely from the parent's constraints, so it scales
                // with whatever box the caller gives it.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Converted with the current density on every draw. At density 2.0 this is
                    // 16px, the stroke used in the worked examples here.
                    val strokeWidthPx = 8.dp.toPx()
                    // The stroke is centred on the arc path, so one full stroke width is taken off
                    // the shortest side to keep both half-strokes inside the canvas. For example,
                    // a 200px square with a 16px stroke gives a 184px circle.
                    val diameter = size.minDimension - strokeWidthPx
                    // This centres the circle's bounding square on both axes, so a non-square
                    // canvas gets equal margins on its longer side.
                    val topLeft = Offset(
                        x = (size.width - diameter) / 2f,
                        y = (size.height - diameter) / 2f
                    )
                    // Example: a 300x200px canvas with a 16px stroke gives diameter 184, topLeft
                    // (58, 8) and a 184x184 box, which both the track and the progress arc use.
                    val arcSize = Size(diameter, diameter)

                    // Background base track
                    val backgroundTrackColor = when (counterRingStyle) {
                        // Only CLASSIC follows the caller's colour. Every other style uses a fixed
                        // colour with its own alpha, so those styles ignore the theme.
                        CounterRingStyle.CLASSIC -> classicTrackColor
                        CounterRingStyle.CARBON_FIBER -> Color(0xFF1E293B).copy(alpha = 0.8f)
                        CounterRingStyle.CYBER_CYAN -> Color(0xFF083344).copy(alpha = 0.75f)
                        CounterRingStyle.MAJESTIC_HALO -> Color(0xFF2E1065).copy(alpha = 0.7f)
                        CounterRingStyle.EMERALD_GLOW -> Color(0xFF042F2E).copy(alpha = 0.7f)
                        CounterRingStyle.ROYAL_GOLD -> Color(0xFF451A03).copy(alpha = 0.65f)
                        // This when and the gradient when below are expressions over the enum, so
                        // adding a CounterRingStyle will not compile until both have a branch for
                        // it.
                        CounterRingStyle.PULSE_RING -> Color(0xFF1E1B4B).copy(alpha = 0.6f)
                    }

                    // The track is drawn before the halo and the progress arc so they paint over
                    // it. It starts at -90° (12 o'clock) to match the progress arc.
                    drawArc(
                        color = backgroundTrackColor,
                        startAngle = -90f,
                        sweepAngle = 360f,
                        useCenter = false,
                        topLeft = topLeft,
                        size = arcSize,
                        style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                    )

                    // Halo premium ring accent border track if Majestic Halo is active
                    if (counterRingStyle == CounterRingStyle.MAJESTIC_HALO) {
                        // The halo is 18dp narrower than the main ring, so it sits inside it. With
                        // the 8dp track stroke and its 2.5dp stroke, about 3.75dp of space
                        // separates them.
                        val diameterHalo = diameter - 18.dp.toPx()
                        // The centring formula is the same as the main ring's, so both circles
                        // share one centre. Continuing the example at density 2.0, the 184px ring
                        // gives a 148px halo, with radius 74 against 92.
                        val topLeftHalo = Offset(
                            x = (size.width - diameterHalo) / 2f,
                            y = (size.height - diameterHalo) / 2f
                        )
                        // The halo has its own square box, so its stroke is measured from its own
                        // smaller circle.
                        val arcSizeHalo = Size(diameterHalo, diameterHalo)

                        // The first and last colours match so the sweep meets itself at 0° without
                        // a hard edge. No centre is given, so it uses the canvas centre.
                        val outerAccentGradient = Brush.sweepGradient(
                            colors = listOf(
                                Color(0xFFFFD700), // Gold
                                Color(0xFF00E5FF), // Neon cyan
                                Color(0xFFD946EF), // Pink accent
                                Color(0xFFFFD700)  // Gold
                            )
                        )

                        // Reading the animated angle inside the draw block ties it to the draw
                        // phase, so each frame repaints without recomposing the pane.
                        drawArc(
                            brush = outerAccentGradient,
                            startAngle = haloAuraAngle.value,
                            sweepAngle = 360f,
                            useCenter = false,
                            topLeft = topLeftHalo,
                            size = arcSizeHalo,
                            style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Butt)
                        )
                    }

                    // Dynamic Gradient current progress arc
                    val progressGradient = when (counterRingStyle) {
                        // Every gradient repeats its first colour at the end, so the colour has no
                        // break where the sweep wraps past 360°.
                        CounterRingStyle.CLASSIC -> {
                            // Stops given without positions are spread evenly, so CLASSIC puts
                            // primary at 0°, secondary at 180° and primary again at 360°. The
                            // centre is the canvas centre, which is also the arc's centre because
                            // topLeft is centred. The stops begin at 3 o'clock while the arc
                            // begins at 12 o'clock, so the arc's first quarter shows the end of
                            // the stop list.
                            Brush.sweepGradient(
                                colors = listOf(primaryColor, secondaryColor, primaryColor),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                        CounterRingStyle.CARBON_FIBER -> {
                            // Four evenly spread stops sit at 0°, 120°, 240° and 360°. The same
                            // spacing applies to the other four-stop styles.
                            Brush.sweepGradient(
                                colors = listOf(Color(0xFFEF4444), Color(0xFF94A3B8), Color(0xFFF87171), Color(0xFFEF4444)),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                        CounterRingStyle.CYBER_CYAN -> {
                            Brush.sweepGradient(
                                colors = listOf(Color(0xFF00E5FF), Color(0xFF00B0FF), Color(0xFF18FFFF), Color(0xFF00E5FF)),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                        CounterRingStyle.MAJESTIC_HALO -> {
                            // Same four colours as the halo gradient, so while this style is
                            // active the progress arc and the inner halo share one palette.
                            Brush.sweepGradient(
                                colors = listOf(Color(0xFFFFD700), Color(0xFF00E5FF), Color(0xFFD946EF), Color(0xFFFFD700)),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                        CounterRingStyle.EMERALD_GLOW -> {
                            Brush.sweepGradient(
                                colors = listOf(Color(0xFF10B981), Color(0xFF34D399), Color(0xFF059669), Color(0xFF10B981)),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                        CounterRingStyle.ROYAL_GOLD -> {
                            // Five stops fall every 90°, at 0°, 90°, 180°, 270° and 360°, which
                            // makes this the only style with a stop exactly where the arc starts,
                            // at 270°.
                            Brush.sweepGradient(
                                colors = listOf(Color(0xFFFFD700), Color(0xFFFFF8DC), Color(0xFFF59E0B), Color(0xFFD97706), Color(0xFFFFD700)),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                        CounterRingStyle.PULSE_RING -> {
                            // The last branch of an exhaustive when, so progressGradient is always
                            // set before the progress arc is drawn.
                            Brush.sweepGradient(
                                colors = listOf(Color(0xFF38BDF8), Color(0xFF818CF8), Color(0xFFC084FC), Color(0xFF38BDF8)),
                                center = Offset(size.width / 2f, size.height / 2f)
                            )
                        }
                    }

                    // At zero progress only the track is painted.
                    if (animatedProgress.value > 0f) {
                        // The sweep grows clockwise from 12 o'clock. A progress of 0.25 gives 90°,
                        // ending at 3 o'clock.
                        drawArc(
                            brush = progressGradient,
                            startAngle = -90f,
                            sweepAngle = 360f * animatedProgress.value,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                        )
                    }

                }
}
