/*
 * Draws a prize wheel: a Canvas rotated by the shared rotation animatable paints the segments,
 * dividers, rim studs, a ring of marquee dots and the prize labels. A fixed pointer sits above it
 * in a separate, unrotated Canvas. The central round button launches lotterySpin in the given
 * scope and hands it the rotation, the sweep data and every mutable state, so the wheel and labels
 * redraw from whatever that call writes back. While spinning is true, the button is disabled and
 * its text changes.
 */
package com.seldetix.app.feature.activity

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr

import kotlin.math.cos
import kotlin.math.sin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Rotating prize wheel with a central draw button and a fixed pointer on top
@Composable
internal fun LotteryWheelContent(
    rotation: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    app: App,
    isUgLang: Boolean,
    prizeCount: Int,
    sweepAngle: Float,
    spinning: MutableState<Boolean>,
    prizeNames: MutableState<List<String>>,
    points: MutableIntState,
    isWinResult: MutableState<Boolean>,
    resultText: MutableState<String>,
    showResult: MutableState<Boolean>,
    pendingNeedAddr: MutableState<Boolean>,
    pendingOrderId: MutableIntState,
    defaultPrizeNamesUg: List<String>,
    defaultPrizeNamesZh: List<String>,
) {
    Box(modifier = Modifier.size(360.dp), contentAlignment = Alignment.Center) {
        // Rotation is applied to the whole layer, so the segment angles below stay fixed in local
        // coordinates and only the layer turns. The pointer Canvas is outside this layer, so it
        // stays still.
        Canvas(modifier = Modifier.size(340.dp).graphicsLayer { rotationZ = rotation.value }) {
            val cx = size.width / 2; val cy = size.height / 2
            // Both the background disc at 1.15 times r and the dot ring at r plus 10dp reach past
            // the 170dp half-width of this canvas.
            val r = size.width / 2 - 4.dp.toPx()

            drawCircle(brush = Brush.radialGradient(listOf(Color(0xFFFFF176), Color(0xFFFF9800), Color(0xFFE65100))), radius = r * 1.15f, center = Offset(cx, cy))

            for (i in 0 until prizeCount) {
                // Colours alternate by index, so with an odd prizeCount the first and last
                // segments get the same colour.
                val color = if (i % 2 == 0) Color(0xFFFFE0B2) else Color(0xFFFFCC80)
                // Angles are degrees measured clockwise from three o'clock. With sweepAngle 45,
                // segment 2 spans 90 to 135, the lower right.
                val start = i * sweepAngle
                drawArc(color = color, startAngle = start, sweepAngle = sweepAngle, useCenter = true, topLeft = Offset(cx - r, cy - r), size = Size(r * 2, r * 2))
                // Each segment draws only its starting edge, so the dividers close the circle only
                // when prizeCount times sweepAngle equals 360.
                val border = Math.toRadians(start.toDouble())
                val lx = cx + r * cos(border).toFloat(); val ly = cy + r * sin(border).toFloat()
                drawLine(color = Color.White.copy(alpha = 0.7f), start = Offset(cx, cy), end = Offset(lx, ly), strokeWidth = 2.dp.toPx())
            }
            for (i in 0 until prizeCount) {
                val angle = Math.toRadians((i * sweepAngle).toDouble())
                val dx = cx + r * cos(angle).toFloat(); val dy = cy + r * sin(angle).toFloat()
                // The studs sit on the rim at the same angles as the dividers.
                drawCircle(brush = Brush.radialGradient(listOf(Color.White, Color(0xFFFFD54F))), radius = 5.5f.dp.toPx(), center = Offset(dx, dy))
            }
            // There are always 24 dots, 15 degrees apart, whatever the prize count. Because
            // spinning.value is read here, toggling it redraws the ring with every other dot
            // turned white.
            for (i in 0 until 24) {
                val angle = Math.toRadians((i * 15f).toDouble()); val dotR = r + 10.dp.toPx()
                val lx = cx + dotR * cos(angle).toFloat(); val ly = cy + dotR * sin(angle).toFloat()
                drawCircle(color = if (spinning.value && i % 2 == 0) Color.White else Color(0xFFFFD54F), radius = 3.5f.dp.toPx(), center = Offset(lx, ly))
            }

            val canvas2d = drawContext.canvas
            // The text size is 32 raw pixels, not dp, so the labels look smaller on denser
            // screens.
            val paint = Paint().apply { color = android.graphics.Color.parseColor("#C62828"); textSize = 32f; isFakeBoldText = true; textAlign = Paint.Align.CENTER; isAntiAlias = true; setShadowLayer(3f, 1f, 2f, android.graphics.Color.parseColor("#33000000")) }
            for (i in 0 until prizeCount) {
                // Each label is centred in its segment at 58 percent of the radius. For example,
                // sweepAngle 45 and i 1 give 67.5 degrees.
                val midAngle = i * sweepAngle + sweepAngle / 2f
                val textR = r * 0.58f
                val midRad = Math.toRadians(midAngle.toDouble())
                val tx = cx + textR * cos(midRad).toFloat()
                val ty = cy + textR * sin(midRad).toFloat()
                canvas2d.nativeCanvas.save()
                // Rotating by midAngle plus 90 turns each label to follow the rim. At the top,
                // midAngle 270 becomes 360, so that label is upright. The save and restore calls
                // stop each rotation from carrying into the next label.
                canvas2d.nativeCanvas.rotate(midAngle + 90f, tx, ty)
                // prizeNames must hold at least prizeCount entries, or this indexing throws.
                canvas2d.nativeCanvas.drawText(prizeNames.value[i], tx, ty, paint)
                canvas2d.nativeCanvas.restore()
            }
        }

        // Disabling the click while spinning stops a second coroutine from launching a draw before
        // the first one resets the flag.
        Box(
            modifier = Modifier.size(108.dp).clip(CircleShape)
                .background(brush = Brush.radialGradient(listOf(Color(0xFFFFD54F), Color(0xFFFF8F00), Color(0xFFE65100))))
                .border(4.dp, Color.White, CircleShape)
                .clickable(enabled = !spinning.value) { scope.launch { lotterySpin(app, isUgLang, sweepAngle, rotation, spinning, points, isWinResult, resultText, showResult, pendingNeedAddr, pendingOrderId, prizeCount, defaultPrizeNamesUg, defaultPrizeNamesZh, prizeNames) } },
            contentAlignment = Alignment.Center,
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // The two Text lines give a small upper label and a larger lower label, both taken
                // from translation keys.
                Text(if (spinning.value) "..." else tr("activity_draw_first"), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(if (spinning.value) tr("activity_spinning") else tr("activity_draw_second"), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            }
        }

        // The triangle's tip is at the bottom centre, pointing down. The negative offset pulls it
        // up so that it overlaps the top edge of the wheel.
        Canvas(modifier = Modifier.align(Alignment.TopCenter).size(36.dp).offset(y = -16.dp)) {
            val path = Path()
            path.moveTo(size.width / 2, size.height); path.lineTo(0f, 0f); path.lineTo(size.width, 0f); path.close()
            drawPath(path = path, brush = Brush.verticalGradient(listOf(Color(0xFFFF1744), Color(0xFF880E4F))))
            // This radius is in raw pixels, not dp.
            drawCircle(color = Color.White.copy(alpha = 0.8f), radius = 5f, center = Offset(size.width / 2, size.height - 4))
        }
    }
}
