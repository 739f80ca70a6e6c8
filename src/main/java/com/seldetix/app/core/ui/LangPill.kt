/*
 * A two-state language switch between "zh" and "ug": a rounded track holds a thumb whose x offset,
 * in dp, lives in an Animatable and is moved by horizontal drags or by taps. Both gestures end in
 * go(), which reports a new code through onSwitch, springs the thumb to that code's snap position
 * and runs a sweep animation that a Canvas overlay draws. The selected code is owned by the caller
 * and comes back as current; both pointerInput blocks are keyed on it, so they restart with the
 * fresh value. While a press or drag is live, pushF sinks and shrinks the whole track.
 */
package com.seldetix.app.core.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

private const val TRACK_W = 64f
private const val TRACK_H = 32f
private const val THUMB_W = 30f
private const val THUMB_H = 28f
private const val PAD = 2f
/**
 * Largest thumb offset: the thumb's left edge moves between 0 and this value.
 */
private const val TRAVEL = TRACK_W - THUMB_W - PAD * 2 // 30

// thumb x offset (in dp) for a language code
private fun snapValue(code: String) = if (code == "ug") TRAVEL else 0f

// Language toggle (LangPill) — the 中 | ئۇ segment. A glass pill with a thumb
// that is dragged or tapped, a brief glass wash that sweeps the pill on each
// change, and a press that flexes the whole control.
@Composable
fun LangPill(
    current: String, // "zh" | "ug"
    onSwitch: (String) -> Unit,
    modifier: Modifier = Modifier,
    color: Color = Brand, // label ink of the selected segment
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current.density
    val trackShape = RoundedCornerShape(16.dp)
    val thumbShape = RoundedCornerShape(14.dp)
    var tapped by remember { mutableStateOf(false) }
    var dragging by remember { mutableStateOf(false) }
    // True for the length of a press or a drag; pushF eases between 0 and 1 over 150 ms to follow
    // it.
    val live = dragging || tapped
    val pushF by animateFloatAsState(if (live) 1f else 0f, tween(150))
    // Seeded from current at first composition; after that it changes only through the animations
    // and snaps below.
    val thumb = remember { Animatable(snapValue(current)) }
    val sweep = remember { Animatable(0f) }
    fun go(target: String) {
        // A drag released on the already selected side lands here: the thumb slides back in 200
        // ms, with no callback and no sweep.
        if (target == current) {
            scope.launch { thumb.animateTo(snapValue(target), tween(200)) }
            return
        }
        onSwitch(target)
        scope.launch {
            // The second control point's y of 1.56 makes the thumb overshoot its target and settle
            // back, giving a small bounce.
            thumb.animateTo(
                snapValue(target),
                tween(280, easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)),
            )
        }
        scope.launch {
            // Starting from 0 restarts a sweep that is still running; ending at 0 stops the Canvas
            // drawing, since it draws only while 0 < p < 1.
            sweep.snapTo(0f)
            sweep.animateTo(1f, tween(560))
            sweep.snapTo(0f)
        }
    }
    Box(
        modifier
            .size(TRACK_W.dp, TRACK_H.dp)
            .graphicsLayer {
                // At pushF = 1 the track moves down 2 dp and scales to 0.96, while its shadow
                // below drops from 8 dp to 2 dp.
                translationY = PAD.dp.toPx() * pushF
                val s = 1f - 0.04f * pushF
                scaleX = s; scaleY = s
            }
            .shadow(
                8.dp - 6.dp * pushF,
                trackShape,
                spotColor = Color(0xFF10407C).copy(alpha = 0.45f),
                ambientColor = Color(0xFF10407C).copy(alpha = 0.45f),
            )
            .clip(trackShape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.22f + 0.06f * (1f - pushF)),
                        Color.White.copy(alpha = 0.32f),
                    ),
                ),
            )
            .border(1.dp, Color.White.copy(alpha = 0.5f), trackShape)
            .pointerInput(current) { // drag the thumb across
                // onDragStart stops any running thumb animation so the per-frame snaps below don't
                // fight it. On release, the thumb's side of the 15 dp midpoint picks the code.
                detectHorizontalDragGestures(
                    onDragStart = { dragging = true; scope.launch { thumb.stop() } },
                    onDragEnd = {
                        dragging = false
                        val toRight = thumb.value > TRAVEL / 2
                        go(if (toRight) "ug" else "zh")
                    },
                    onDragCancel = {
                        dragging = false
                        scope.launch { thumb.animateTo(snapValue(current), tween(220)) }
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        scope.launch {
                            // dragAmount is in pixels, so dividing by density gives dp; for
                            // example, 30 px at density 3 moves the thumb 10 dp.
                            var v = thumb.value + dragAmount / density
                            // Rubber band past either end: only 32% of the overshoot is kept, so a
                            // value of 40 becomes 30 + 10 × 0.32 = 33.2, and -10 becomes -3.2.
                            if (v < 0f) v *= 0.32f else if (v > TRAVEL) v = TRAVEL + (v - TRAVEL) * 0.32f
                            thumb.snapTo(v)
                        }
                    },
                )
            }
            .pointerInput(current) { // tap to pick a segment
                // onPress holds tapped until release or cancel. A tap anywhere on the track
                // switches to the other code, whichever half was hit.
                detectTapGestures(
                    onPress = { tapped = true; tryAwaitRelease(); tapped = false },
                    onTap = { go(if (current == "zh") "ug" else "zh") },
                )
            },
    ) {
        // the thumb — a glass lozenge with a soft fill and a bright specular
        // crescent on top
        Box(
            Modifier
                .offset(x = thumb.value.dp, y = PAD.dp)
                .size(THUMB_W.dp, THUMB_H.dp)
                .graphicsLayer {
                    // The shape set on the layer is used both to clip the thumb and to cast its 6
                    // dp shadow.
                    shape = thumbShape
                    clip = true
                    shadowElevation = 6.dp.toPx()
                    ambientShadowColor = Color(0xFF10407C).copy(alpha = 0.4f)
                    spotShadowColor = Color(0xFF10407C).copy(alpha = 0.4f)
                }
                .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFEDF2F9)))),
        ) {
            Box( // convex highlight crescent — bright top, clear below
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0f to Color.White.copy(alpha = 0.95f),
                            0.5f to Color.White.copy(alpha = 0f),
                            1f to Color.White.copy(alpha = 0f),
                        ),
                    ),
            )
        }
        // segment labels are centered over each half
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The selected label is bold in the given color, and the other is normal weight in 90%
            // white.
            Text("中", Modifier.weight(1f), fontSize = 11.sp, fontWeight = if (current == "zh") FontWeight.Bold else FontWeight.Normal, color = if (current == "zh") color else Color.White.copy(alpha = 0.9f), textAlign = TextAlign.Center)
            Text("ئۇ", Modifier.weight(1f), fontSize = 11.sp, fontWeight = if (current == "ug") FontWeight.Bold else FontWeight.Normal, color = if (current == "ug") color else Color.White.copy(alpha = 0.9f), textAlign = TextAlign.Center)
        }
        // a brief glass wash that sweeps across the pill on every change
        Canvas(Modifier.fillMaxSize()) {
            val p = sweep.value
            if (p > 0f && p < 1f) {
                // The wash is a band 45% of the track's width, fading from clear to bright at its
                // center and back to clear.
                val sw = size.width * 0.45f
                // The band's center runs from -sw/2 at p = 0 to width + sw/2 at p = 1, so it
                // enters and leaves fully off the track. With a 64 dp width, sw is 28.8 and the
                // center runs from -14.4 through 32 at p = 0.5 to 78.4.
                val sx = (size.width + sw) * p - sw * 0.5f
                drawRect(
                    Brush.horizontalGradient(
                        listOf(
                            Color.White.copy(alpha = 0f),
                            Color.White.copy(alpha = 0.85f),
                            Color.White.copy(alpha = 0f),
                        ),
                        sx - sw / 2, sx + sw / 2,
                    ),
                    topLeft = Offset(sx - sw / 2, 0f),
                    size = Size(sw, size.height),
                )
            }
        }
    }
}
