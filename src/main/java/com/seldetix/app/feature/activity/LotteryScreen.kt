/*
 * Shows a points-based lucky-draw wheel of eight prize sectors, loaded from and drawn against
 * activity endpoints. `load` fills the points balance and sector names. `draw` asks the server for
 * a result, then animates the wheel so the winning sector stops under the top pointer, and
 * refreshes. A result dialog can send the user to the address route and arm a flag. A lifecycle
 * observer reads that flag on the next resume and claims the recorded order. All state lives in
 * remembered Compose state in this one composable, so the observer, the coroutines and the dialog
 * share it.
 */
package com.seldetix.app.feature.activity

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Routes
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun LotteryScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    // Points balance from the account call; it gates drawing locally and is refreshed after every
    // draw.
    val pointsS = remember { mutableIntStateOf(0) }; val points by pointsS
    val spinningS = remember { mutableStateOf(false) }; val spinning by spinningS
    val resultTextS = remember { mutableStateOf("") }; val resultText by resultTextS
    val isWinResultS = remember { mutableStateOf(false) }; val isWinResult by isWinResultS
    val showResultS = remember { mutableStateOf(false) }; var showResult by showResultS
    // Set by a draw that needs a delivery address; the dialog consumes it when it closes and turns
    // it into `needClaimAfterAddr`.
    val pendingNeedAddrS = remember { mutableStateOf(false) }; var pendingNeedAddr by pendingNeedAddrS
    // Order id to claim after the address page; it keeps the last recorded value until a later
    // draw overwrites it. Saveable, like the flag below: the NavHost drops this screen's
    // composition while the address page shows.
    val pendingOrderIdS = rememberSaveable { mutableIntStateOf(0) }; val pendingOrderId by pendingOrderIdS
    // 地址页返回后首次 RESUME 时补领奖品
    var needClaimAfterAddr by rememberSaveable { mutableStateOf(false) }

    // Holds the wheel's total rotation in degrees, which keeps growing across draws and is never
    // reset, so each spin starts from where the last one stopped.
    val spinRotation = remember { Animatable(0f) }
    // Each of the eight sectors spans 45 degrees; the canvas drawing and the target-angle math
    // both rely on this value.
    val sweepAngle = 360f / 8

    // 8 个奖品默认占位名（按扇区顺序 0..7）
    val ugNames = listOf(
        "10 نومۇر", "20 نومۇر", "1 يۈەنلىك قىزىل خەت",
        "5 يۈەنلىك قىزىل خەت", "100 يۈەنلىك كۇپون",
        "iPhone 15", "رەھمەت قاتناشتىڭىز", "5 نومۇر"
    )
    // Index i of either default list labels sector i, the same index the server returns as
    // `prize_sort`.
    val zhNames = listOf(
        "10积分", "20积分", "1元红包",
        "5元红包", "100元券",
        "iPhone 15", "谢谢参与", "5积分"
    )
    // 默认名按当前语言选定，加载到服务端奖品后替换
    val isUgLang = LocalLang.current.lang == "ug"
    // The default list is picked only when this state is first remembered; later loads replace it
    // with server names.
    val prizeNamesS = remember { mutableStateOf(if (isUgLang) ugNames else zhNames) }; val prizeNames by prizeNamesS

    suspend fun load() = loadLottery(app, isUgLang, pointsS, prizeNamesS, ugNames, zhNames)
    suspend fun draw() = lotterySpin(app, isUgLang, sweepAngle, spinRotation, spinningS, pointsS, isWinResultS, resultTextS, showResultS,
        pendingNeedAddrS, pendingOrderIdS, 8, ugNames, zhNames, prizeNamesS)

    // 初次进入
    LaunchedEffect(Unit) { load() }

    // 从 address 返回时触发的补领动作
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is moved if the owner changes and removed on
    // dispose.
    DisposableEffect(lifecycleOwner) {
        val obs = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && needClaimAfterAddr) {
                // Reads the order id and clears the flag before launching, so each return from the
                // address page triggers at most one claim.
                val oid = pendingOrderId
                needClaimAfterAddr = false
                // The address page in pick mode leaves the chosen id as "returnId"; claimPrize falls back to
                // the default address without one and toasts the outcome itself.
                val rid = nav.currentBackStackEntry?.savedStateHandle?.remove<Int>("returnId")
                scope.launch { claimPrize(app, oid, rid) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
    }

    PageScaffold(title = tr("activity_lucky_title"), onBack = { nav.popBackStack() }) {
        Box(modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFFF8C3D), Color(0xFFFF416B), Color(0xFFC62828)))),
            contentAlignment = Alignment.TopStart) {
            // The whole page is a single scrolling column of four cards: header, wheel, prizes
            // link and rules.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                // 积分/标题头部
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            Text(tr("activity_lucky_title"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            Text("${tr("activity_points")}: $points", fontWeight = FontWeight.Bold)
                            Spacer(Modifier.width(10.dp))
                            // Opens the ranking route; the balance shown beside it is the same
                            // `points` state as in the lower card.
                            TextButton(onClick = { nav.navigate(Routes.RANK) }) { Text(tr("activity_rank")) }
                        }
                    }
                }
                // 转盘主体 + 抽奖按钮
                item {
                    val textMeasurer = rememberTextMeasurer()
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally) {
                            // The 280 dp box is slightly larger than the 270 dp wheel, so the
                            // pointer icon aligned at TopCenter sits over the wheel's top edge.
                            Box(modifier = Modifier.size(280.dp), contentAlignment = Alignment.Center) {
                                // 转盘：扇区 i 的起始角 = i * sweepAngle，与抽奖目标角度计算一致
                                Canvas(modifier = Modifier.size(270.dp).rotate(spinRotation.value)) {
                                    // Sector colors are indexed with `i % colors.size`, so the
                                    // eight colors map one-to-one to the eight sectors.
                                    val colors = listOf(
                                        Color(0xFFEF4444), Color(0xFF3B82F6), Color(0xFF10B981), Color(0xFFF59E0B),
                                        Color(0xFF8B5CF6), Color(0xFFEC4899), Color(0xFF14B8A6), Color(0xFFF97316)
                                    )
                                    val labelStyle = TextStyle(
                                        color = Color(0xFF5C3B0A),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // The canvas rotates as a whole, so sectors and labels are
                                    // drawn at fixed angles and `spinRotation` moves them
                                    // together.
                                    for (i in 0 until 8) {
                                        val startDeg = i * sweepAngle
                                        drawArc(
                                            color = colors[i % colors.size],
                                            startAngle = startDeg,
                                            sweepAngle = sweepAngle,
                                            useCenter = true,
                                            topLeft = Offset(0f, 0f),
                                            size = Size(size.width, size.height)
                                        )
                                        val midRad = Math.toRadians((startDeg + sweepAngle / 2f).toDouble())
                                        // Each label sits at 60% of the radius, along the sector's
                                        // middle angle.
                                        val r = size.width / 2f * 0.6f
                                        val cx = size.width / 2f + r * cos(midRad).toFloat()
                                        val cy = size.height / 2f + r * sin(midRad).toFloat()
                                        // `getOrElse` yields an empty label if the name list is
                                        // shorter than the sector index.
                                        val res = textMeasurer.measure(prizeNames.getOrElse(i) { "" }, labelStyle)
                                        // Subtracting half the measured size centers the text on
                                        // the computed point.
                                        drawText(res, topLeft = Offset(cx - res.size.width / 2f, cy - res.size.height / 2f))
                                    }
                                    // White hub at the wheel's center, one twelfth of the canvas
                                    // width in radius.
                                    drawCircle(Color.White, size.width / 12f, Offset(size.width / 2f, size.height / 2f))
                                }
                                // 顶部指针
                                Icon(Icons.Filled.ArrowDropDown, null,
                                    tint = Color.Red, modifier = Modifier.align(Alignment.TopCenter).size(32.dp))

                                // 中心文字
                                Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(tr("activity_lucky_title"), color = Color.White, fontWeight = FontWeight.Bold)
                                    Text("${tr("activity_cost")} 10", style = MaterialTheme.typography.bodySmall)
                                }
                            }
                            Spacer(Modifier.height(14.dp))
                            // The draw runs in the screen's coroutine scope; `spinning` both
                            // disables the button and changes its label.
                            Button(onClick = {
                                scope.launch { draw() }
                            }, enabled = !spinning, modifier = Modifier.fillMaxWidth()) {
                                Text(if (spinning) "..." else tr("activity_spin_btn"))
                            }
                            // The cost hint is hidden while a spin is in progress.
                            if (!spinning) {
                                Text("${tr("activity_cost")} 10 ${tr("activity_points")}", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                            }
                        }
                    }
                }
                // 底部按钮
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            Text("${tr("activity_points")}: $points", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            OutlinedButton(onClick = { nav.navigate(Routes.LOTTERY_RECORDS) }) { Text(tr("activity_my_prizes")) }
                        }
                    }
                }
                // 活动规则说明
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                            Text(tr("activity_notes_title"), fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(6.dp))
                            // Each note has a leading numbering such as "3. " stripped, so the
                            // bullet replaces it.
                            listOf("activity_note_1","activity_note_2","activity_note_3","activity_note_4","activity_note_5").forEach { key ->
                                Text(
                                    "·  ${tr(key).removePrefix("1. ").removePrefix("2. ").removePrefix("3. ").removePrefix("4. ").removePrefix("5. ")}",
                                    color = Color(0xFF6B7280), style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // 抽奖结果对话框
    if (showResult) {
        // Dismissing the dialog and pressing its button do the same thing: when an address is
        // pending, both open the address route and arm the claim for the next resume.
        AlertDialog(
            onDismissRequest = {
                showResult = false
                if (pendingNeedAddr) {
                    pendingNeedAddr = false
                    needClaimAfterAddr = true
                    nav.navigate("address?pick=1")
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    showResult = false
                    if (pendingNeedAddr) {
                        pendingNeedAddr = false
                        needClaimAfterAddr = true
                        nav.navigate("address?pick=1")
                    }
                }) { Text(if (pendingNeedAddr) tr("activity_fill_address") else tr("close")) }
            },
            title = {
                Text(if (isWinResult) tr("activity_result_win") else tr("activity_result_lose"))
            },
            text = {
                if (isWinResult) Text(resultText)
            }
        )
    }
}

// Runs two independent `runCatching` blocks, so a failed account call doesn't stop the prize
// list from loading, and the reverse. Any failure, including a failed cast, is silently
// ignored and leaves the previous values in place.
private suspend fun loadLottery(
    app: App, isUgLang: Boolean, pointsS: MutableIntState, prizeNamesS: MutableState<List<String>>,
    ugNames: List<String>, zhNames: List<String>,
) {
    var points by pointsS; var prizeNames by prizeNamesS
    runCatching {
        val ja = call { app.net.api.activityAccount() } as JsonObject
        points = ja.i("points")
    }
    runCatching {
        val jr = call { app.net.api.activityPrizes() }
        // 响应可能是 { data: [...] } 或直接数组
        val arr = when {
            jr is JsonObject && jr.has("data") && jr["data"].isJsonArray -> jr.getAsJsonArray("data")
            jr is JsonArray -> jr
            else -> null
        }
        // With fewer than eight entries the current names stay unchanged; with more, only the
        // first eight are used.
        if (arr != null && arr.size() >= 8) {
            val names = (0 until 8).map { i ->
                val pj = arr[i]
                if (pj is JsonObject) {
                    // The fallback order runs from the current-language name, to the other
                    // language's name when the first is blank, to the built-in default for
                    // that sector when the result is still empty.
                    val n = pj.s("name"); val un = pj.s("name_ug")
                    // 当前语言名缺失时降级到另一种语言，仍为空串时用占位名
                    (if (isUgLang) un.ifBlank { n } else n.ifBlank { un })
                        .ifEmpty { if (isUgLang) ugNames[i] else zhNames[i] }
                } else if (isUgLang) ugNames[i] else zhNames[i]
            }
            prizeNames = names
        }
    }
}

// Performs one draw: it calls the server, spins to the returned sector, shows the result
// dialog, records any pending address claim, then reloads.
internal suspend fun drawLottery(
    app: App, isUgLang: Boolean, sweepAngle: Float, spinRotation: Animatable<Float, AnimationVector1D>,
    spinningS: MutableState<Boolean>, pointsS: MutableIntState, isWinResultS: MutableState<Boolean>,
    resultTextS: MutableState<String>, showResultS: MutableState<Boolean>, pendingNeedAddrS: MutableState<Boolean>,
    pendingOrderIdS: MutableIntState, prizeCount: Int, ugNames: List<String>, zhNames: List<String>,
    prizeNamesS: MutableState<List<String>>,
) {
    var spinning by spinningS; val points by pointsS; var isWinResult by isWinResultS; var resultText by resultTextS
    var showResult by showResultS; var pendingNeedAddr by pendingNeedAddrS; var pendingOrderId by pendingOrderIdS
    // Re-entry guard for taps that arrive while a draw coroutine is still running; the button
    // is disabled as well.
    if (spinning) return
    // Checks the cached balance against the cost of 10 shown in the labels, without a server
    // round trip.
    if (points < 10) {
        app.toast(tt("activity_low_points")); return
    }
    spinning = true
    try {
        // A network error or a non-object response goes to the catch block, which shows the
        // exception message or a fixed fallback text.
        val jd = call { app.net.api.activityDraw() } as JsonObject
        val sort = jd.i("prize_sort")
        val win = jd.b("is_win")
        // 优先使用当前语言的奖品名，缺失时用另一种语言
        val name = jd.s("prize_name")
        val nameUg = jd.s("prize_name_ug")
        // Same language fallback as the sector labels, but with no default name; the result
        // may end up blank.
        val shownName = if (isUgLang) nameUg.ifBlank { name } else name.ifBlank { nameUg }
        val needAddr = jd.b("need_address")
        val orderId = jd.i("order_id")

        // 指针在 270°（顶部），每个扇区中心角 = sort * sweepAngle + sweepAngle/2
        // 目标角度 ≡ 270 - 扇区中心角 (mod 360)，另外多转 6 圈
        val current = spinRotation.value
        val secDeg = sort * sweepAngle + sweepAngle / 2f
        // Compose arcs measure angles clockwise from 3 o'clock, so the pointer at the top is
        // at 270°. The double modulo keeps the extra turn in 0..360 even when Kotlin's `%`
        // gives a negative value. Example: current 0 and sort 2 give secDeg 112.5 and extra
        // 157.5, so the target is 2317.5. A later draw with sort 0 gives (247.5 − 2317.5) %
        // 360 = −270, then 90, so the target is 4567.5, which is 247.5 mod 360.
        val target = current + 360f * 6 + (((270f - secDeg) - current) % 360f + 360f) % 360f
        // Suspends until the 4.5-second ease-out animation ends, so the dialog appears only
        // after the wheel has stopped.
        spinRotation.animateTo(target, tween(4500, easing = FastOutSlowInEasing))

        // 展示结果
        isWinResult = win
        // A losing draw leaves the text empty, and the dialog shows no body text.
        resultText = if (win) shownName else ""
        showResult = true
        // 需要回填地址且有订单号时，记录待补领订单
        if (needAddr && orderId > 0) {
            pendingNeedAddr = true
            pendingOrderId = orderId
        }
        // Reloads the balance, so the header and the `points < 10` check show the server's
        // value after the cost is deducted.
        loadLottery(app, isUgLang, pointsS, prizeNamesS, ugNames, zhNames)
    } catch (e: Exception) {
        app.toast(e.message ?: "抽奖失败")
    }
    // Runs after both success and a caught failure, which re-enables the spin button.
    spinning = false
}
