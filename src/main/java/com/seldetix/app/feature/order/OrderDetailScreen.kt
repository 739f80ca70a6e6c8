package com.seldetix.app.feature.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.Brand
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.PriceRed
import com.seldetix.app.core.ui.TextSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.optString
import com.seldetix.app.core.wx.WeChatHelper
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Order detail page for one order id. It loads the order and its items, shows a status-specific
 * action button, and hosts the pay sheet and the review dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(nav: NavHostController, id: String) {
    val app = App.get()
    val store = LocalLang.current
    var order by remember { mutableStateOf<JsonObject?>(null) }
    var items by remember { mutableStateOf(emptyList<JsonObject>()) }
    var loading by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    var methods by remember { mutableStateOf(emptyList<JsonObject>()) }
    var payMethod by remember { mutableStateOf("wechat") }
    var reviewItem by remember { mutableStateOf<JsonObject?>(null) }
    var payShow by remember { mutableStateOf(false) }
    var paying by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Never touches the loading flag. On failure it only sets failed, so any previously loaded
    // order and items are kept.
    suspend fun load() {
        try {
            val r = call { app.net.api.orderDetail(q("id" to id)) }
            order = r.obj("order")
            items = r.arr("items").mapNotNull { it as? JsonObject }
            failed = false
        } catch (e: Exception) {
            failed = true
        }
    }

    // Keyed on id, so a new id triggers a fresh load while this screen stays composed.
    LaunchedEffect(id) { load() }

    // 微信支付回调：关闭弹窗，成功后刷新
    LaunchedEffect(Unit) { WeChatHelper.payResults.collect { code -> paying = false; payShow = false; if (code == 0) load() } }
    val o = order
    // Checked before the null check, so the error screen wins even when an earlier order is still
    // held. Retry clears failed first, so the old order or an empty page shows while the reload
    // runs.
    if (failed) { PageScaffold(tr("order_detail"), onBack = { nav.popBackStack() }) { ErrorRetry { failed = false; scope.launch { load() } } } ; return }
    // Before the first successful load, only an empty scaffold is shown.
    if (o == null) { PageScaffold(tr("order_detail"), onBack = { nav.popBackStack() }) { }; return }
    val st = o.i("status")
    // Every status other than 0, 1, 2 and 4 falls through to green, including any new value.
    val stClr = when (st) { 0 -> PriceRed; 1 -> Color(0xFFFF9500); 2 -> Brand; 4 -> TextSub; else -> Color(0xFF34C759) }
    PageScaffold(tr("order_detail"), onBack = { nav.popBackStack() }, bottomBar = {
        Surface(shadowElevation = 8.dp) {
            Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(tt("amount") + ":", color = TextSub, fontSize = 12.sp)
                NumText(o.optString("pay_amount"), PriceRed, 20.sp)
                Spacer(Modifier.weight(1f))
                // Only statuses 0, 2 and 4 get an action button; all others show only the amount.
                when (st) {
                    // Resets the choice to wechat each time the sheet is opened, whatever was
                    // picked last time.
                    0 -> Button(onClick = { payMethod = "wechat"; payShow = true }, shape = Rrounded(), modifier = Modifier.height(48.dp).width(200.dp)) { Text(tt("pay_now")) }
                    4 -> OutlinedButton(onClick = { app.toast("退款申请") }, shape = Rrounded(), modifier = Modifier.height(48.dp).width(180.dp)) { Text(tr("refund")) }
                    // Reviews only the first item. With an empty item list reviewItem stays null
                    // and no dialog appears.
                    2 -> OutlinedButton(onClick = { reviewItem = items.firstOrNull() }, shape = Rrounded(), modifier = Modifier.height(48.dp).width(180.dp)) { Text(tr("review")) }
                }
            }
        }
    }) {
        // load() catches its own exceptions, so loading is reset after a failed refresh too.
        PullToRefreshBox(isRefreshing = loading, onRefresh = { scope.launch { loading = true; load(); loading = false } }) {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Surface(shape = RoundedCornerShape(8.dp)) { Column(Modifier.padding(16.dp)) {
                        // The title key is built from the raw status, e.g. status 2 looks up
                        // "order_type_2".
                        Text(tr("order_type_${st}"), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        Spacer(Modifier.height(10.dp)); HorizontalDivider()
                        Spacer(Modifier.height(10.dp)); InfoRow(tr("order_no"), o.optString("order_no")); InfoRow(tr("created_at"), o.optString("created_at"))
                        InfoRow(tr("consignee"), "${o.optString("consignee")} ${o.optString("phone")}"); InfoRow(tr("addr"), o.optString("address_detail"))
                        // The tracking row is hidden when logistics_no is missing or empty.
                        if (o.optString("logistics_no").isNotEmpty()) { InfoRow(tr("tracking_no"), o.optString("logistics_no")) }
                        // The dash is shown when pay_method is empty. Freight goes through NumText
                        // via highlight.
                        InfoRow(tr("pay_method"), o.optString("pay_method").ifEmpty { "—" }); InfoRow(tr("freight"), o.optString("freight"), highlight = true)
                        Spacer(Modifier.height(8.dp)); HorizontalDivider(); Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.End) {
                            Text(tr("total") + ":", color = TextSub, fontSize = 12.sp); NumText(o.optString("pay_amount"), PriceRed, 18.sp)
                        }
                    } }
                }
                items(items) { it ->
                    Surface(shape = RoundedCornerShape(10.dp)) { Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f).padding(start = 10.dp)) {
                            Text(it.optString("spu_title"), maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(4.dp)); Text(it.optString("sky_title"), color = TextSub, fontSize = 11.sp)
                            // Shows the per-unit price with the quantity beside it, e.g. "× 3"; no
                            // line total is computed.
                            Row(verticalAlignment = Alignment.CenterVertically) { NumText(it.optString("price"), fontSize = 13.sp); Spacer(Modifier.width(8.dp)); Text("× ${it.i("buy_num")}", color = TextSub, fontSize = 12.sp) }
                        }
                    } }
                }
            }
        }
    }

    if (payShow) {
        ModalBottomSheet(onDismissRequest = { payShow = false }, containerColor = Color.White) {
            Column(Modifier.fillMaxWidth().padding(20.dp)) {
                Text(tt("pay_select_method"), fontWeight = FontWeight.SemiBold)
                listOf("wechat" to tt("wechat_pay"), "alipay" to tt("alipay")).forEach { (v, l) ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { payMethod = v }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = payMethod == v, onClick = { payMethod = v }); Text(l)
                    }
                }
                Spacer(Modifier.height(20.dp))
                Button(onClick = {
                    paying = true
                    scope.launch {
                        try {
                            // On success the sheet closes and the order reloads. On failure the
                            // sheet stays open and the error message is toasted. The WeChat result
                            // collector can also close the sheet later.
                            call { app.net.api.orderPay(q("order_id" to id, "method" to payMethod, "pay_password" to "")) }
                            payShow = false; app.toast("已发起支付")
                            load()
                        } catch (e: Exception) {
                            app.toast(e.message ?: "")
                        } finally {
                            paying = false
                        }
                    }
                }, enabled = !paying, modifier = Modifier.fillMaxWidth().height(48.dp)) { Text(if (paying) "支付中…" else tr("pay_now")) }
            }
        }
    }
    // These remembered values live only while reviewItem is non-null. Each new opening starts
    // again at score 5 with empty text.
    reviewItem?.let { ri ->
        var score by remember { mutableStateOf(5) }; var content by remember { mutableStateOf("") }; var sending by remember { mutableStateOf(false) }
        AlertDialog(onDismissRequest = { reviewItem = null },
            title = { Text(tr("review")) },
            text = { Column { Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) { (1..5).forEach { n -> Text(if (n <= score) "\u2b50" else "\u2606", modifier = Modifier.clickable { score = n }, fontSize = 28.sp) } }
                     Spacer(Modifier.height(10.dp))
                     // Input is cut to 200 characters, so pasted text longer than that is
                     // truncated silently.
                     OutlinedTextField(value = content, onValueChange = { content = it.take(200) }, modifier = Modifier.fillMaxWidth().height(120.dp), placeholder = { Text(tr("review_empty")) }) } },
            confirmButton = { TextButton(enabled = !sending, onClick = {
                if (content.isEmpty()) { app.toast(tt("review_empty")); return@TextButton }
                scope.launch {
                    sending = true
                    try {
                        // Sends the item's own id, not the order id. Score is 1..5 as a string.
                        call { app.net.api.orderReview(q("id" to ri.optString("id"), "score" to score.toString(), "content" to content)) }
                        app.toast(tt("review_ok")); reviewItem = null
                    } catch (e: Exception) {
                        app.toast(e.message ?: "")
                    } finally {
                        sending = false
                    }
                }
            }) { Text(tr("confirm")) } },
            dismissButton = { TextButton(onClick = { reviewItem = null }) { Text(tr("cancel")) } })
    }
}

/**
 * Label on the left and value on the right. highlight switches the value to NumText.
 */
@Composable
private fun InfoRow(label: String, value: String, highlight: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = TextSub, fontSize = 12.sp)
        if (highlight) NumText(value, fontSize = 12.sp) else Text(value, fontSize = 12.sp)
    }
}

/**
 * Shared 12dp corner shape for the bottom-bar action buttons.
 */
private fun Rrounded() = RoundedCornerShape(12.dp)
