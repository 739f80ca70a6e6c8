/*
 * Shows one order's detail screen: it fetches the order and its items into shared state holders,
 * then renders an error view, an empty page or the full detail depending on that state. The
 * holders are passed by reference to load and to the action bar, pay sheet and result collector,
 * so any of them can update the order and trigger recomposition. Call order matters: the id-keyed
 * effect performs the first load, retry and pull-to-refresh reload through the same path, and the
 * bottom bar, pay sheet and review dialog read the loaded order.
 */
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
import androidx.compose.runtime.MutableState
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(nav: NavHostController, id: String) {
    val app = App.get()
    val store = LocalLang.current
    // Each value is kept as a MutableState holder plus a delegate so the holder itself can be
    // handed to helpers that write into it, while this function reads the plain value.
    val orderState = remember { mutableStateOf<JsonObject?>(null) }; val order by orderState
    val itemsState = remember { mutableStateOf(emptyList<JsonObject>()) }; val items by itemsState
    var loading by remember { mutableStateOf(false) }
    val failedState = remember { mutableStateOf(false) }; var failed by failedState
    val methodsState = remember { mutableStateOf(emptyList<JsonObject>()) }
    // The selected payment method starts with this value and is shared between the action bar and
    // the pay sheet through the holder.
    val payMethodState = remember { mutableStateOf("wechat") }
    val reviewItemState = remember { mutableStateOf<JsonObject?>(null) }; var reviewItem by reviewItemState
    val payShowState = remember { mutableStateOf(false) }; var payShow by payShowState
    val payingState = remember { mutableStateOf(false) }; var paying by payingState
    val scope = rememberCoroutineScope()
    // This local wrapper binds the screen's holders so the initial load, retry and refresh all
    // write the same state.
    suspend fun load() = load(app, id, orderState, itemsState, failedState)

    // Keyed on id, so the order is fetched again if the route's id changes.
    LaunchedEffect(id) { load() }

    // 微信支付回调：关闭弹窗，成功后刷新
    LaunchedEffect(Unit) { WeChatHelper.payResults.collect(PayResultCollector(app, payingState, payShowState, id, orderState, itemsState, failedState)) }
    // The order is copied to a local val because a delegated property cannot be smart-cast after
    // the null check.
    val o = order
    // Failure is checked before the null order, so the error view wins even when an earlier order
    // is still held. Retry clears the flag first; load sets it again if the fetch fails.
    if (failed) { PageScaffold(tr("order_detail"), onBack = { nav.popBackStack() }) { ErrorRetry({ failed = false; scope.launch { load() } }) } ; return }
    // A null order with no failure means the first load has not finished. Returning early also
    // keeps the pay sheet and review dialog hidden until data exists.
    if (o == null) { PageScaffold(tr("order_detail"), onBack = { nav.popBackStack() }) { }; return }
    val st = o.i("status")
    // Statuses 0, 1, 2 and 4 get their own colors; 3 and any unlisted status fall to the else
    // branch.
    val stClr = when (st) { 0 -> PriceRed; 1 -> Color(0xFFFF9500); 2 -> Brand; 4 -> TextSub; else -> Color(0xFF34C759) }
    PageScaffold(tr("order_detail"), onBack = { nav.popBackStack() }, snackbar = {
        Surface(shadowElevation = 8.dp) {
            Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(tt("amount") + ":", color = TextSub, fontSize = 12.sp)
                NumText(o.optString("pay_amount"), PriceRed, 20.sp)
                // The weighted spacer pushes the action button to the row's end.
                Spacer(Modifier.weight(1f))
                // 0: cancel + pay, 1: refund, 2: confirm receipt, 3: review (first item), 4: closed.
                when (st) {
                    // Refund navigates with the order's numeric id from the response, not the
                    // route's id string.
                    1 -> OutlinedButton(onClick = { nav.navigate("refund_apply?order_id=${o.i("id")}") }, shape = actionButtonShape(), modifier = Modifier.height(48.dp).width(180.dp)) { Text(tr("refund")) }
                    else -> OrderDetailActionBar(st, scope, app, o, id, orderState, itemsState, failedState, methodsState, payMethodState, payShowState, reviewItemState)()
                }
            }
        }
    }) {
        // Only pull-to-refresh sets loading; the first load and retry show no spinner.
        PullToRefreshBox(isRefreshing = loading, onRefresh = { scope.launch { loading = true; load(); loading = false } }) {
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Surface(shape = RoundedCornerShape(8.dp)) { Column(Modifier.padding(16.dp)) {
                        // The title key is built from the status; for example, status 2 reads
                        // "order_type_2".
                        Text(tr("order_type_${st}"), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        Spacer(Modifier.height(10.dp)); HorizontalDivider()
                        Spacer(Modifier.height(10.dp)); InfoRow(tr("order_no"), o.optString("order_no")); InfoRow(tr("created_at"), o.optString("created_at"))
                        InfoRow(tr("consignee"), "${o.optString("consignee")} ${o.optString("phone")}"); InfoRow(tr("addr"), o.optString("address_detail"))
                        // The tracking row is only shown once a non-empty logistics number exists.
                        if (o.optString("logistics_no").isNotEmpty()) { InfoRow(tr("tracking_no"), o.optString("logistics_no")) }
                        // An empty pay method shows a dash. Freight is highlighted, so it renders
                        // through NumText.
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
                            Spacer(Modifier.height(4.dp)); Text(it.optString("sku_title"), color = TextSub, fontSize = 11.sp)
                            // The price and the quantity from buy_num share one row.
                            Row(verticalAlignment = Alignment.CenterVertically) { NumText(it.optString("price"), fontSize = 13.sp); Spacer(Modifier.width(8.dp)); Text("× ${it.i("buy_num")}", color = TextSub, fontSize = 12.sp) }
                        }
                    } }
                }
            }
        }
    }

    if (payShow) {
        // Dismissing the sheet only hides it; the payment state it uses stays in the shared
        // holders.
        ModalBottomSheet(onDismissRequest = { payShow = false }, containerColor = Color.White) {
            PaySheetContent(o, scope, app, id, methodsState, payMethodState, payingState, payShowState, orderState, itemsState, failedState)
        }
    }
    // The dialog is shown while a review item is set. Score, text and sending are remembered
    // inside this block, so closing the dialog discards them and reopening starts at 5 stars with
    // empty text.
    reviewItem?.let { ri ->
        var score by remember { mutableStateOf(5) }; var content by remember { mutableStateOf("") }; var sending by remember { mutableStateOf(false) }
        AlertDialog(onDismissRequest = { reviewItem = null },
            title = { Text(tr("review")) },
            text = { Column { Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) { (1..5).forEach { n -> Text(if (n <= score) "\u2b50" else "\u2606", modifier = Modifier.clickable { score = n }, fontSize = 28.sp) } }
                     Spacer(Modifier.height(10.dp))
                     // Input is cut to 200 characters, so a longer paste is truncated rather than
                     // rejected.
                     OutlinedTextField(value = content, onValueChange = { content = it.take(200) }, modifier = Modifier.fillMaxWidth().height(120.dp), placeholder = { Text(tr("review_empty")) }) } },
            confirmButton = { TextButton(enabled = !sending, onClick = {
                if (content.isEmpty()) { app.toast(tt("review_empty")); return@TextButton }
                scope.launch {
                    sending = true
                    try {
                        // The review is tied to the order's id and the chosen item's goods_id.
                        call { app.submitReview(o.i("id"), ri.i("goods_id"), score, content) }
                        // Success only closes the dialog; the order is not reloaded here.
                        app.toast(tt("review_ok")); reviewItem = null
                    } catch (e: Exception) {
                        // When the exception has no message, an empty string is toasted.
                        app.toast(e.message ?: "")
                    } finally {
                        // The finally block re-enables the confirm button after both success and
                        // failure.
                        sending = false
                    }
                }
            }) { Text(tr("confirm")) } },
            dismissButton = { TextButton(onClick = { reviewItem = null }) { Text(tr("cancel")) } })
    }
}

// On failure only failed is set, so any previously loaded order and items are kept.
internal suspend fun load(app: App, id: String, order: MutableState<JsonObject?>, items: MutableState<List<JsonObject>>, failed: MutableState<Boolean>) {
    try {
        // Any exception from the request or from call lands in the catch below.
        val r = call { app.net.api.orderDetail(q("id" to id)) }
        order.value = r.obj("order")
        // Entries in items that are not JSON objects are dropped rather than failing the load.
        items.value = r.arr("items").mapNotNull { it as? JsonObject }
        // A successful load clears a previous failure, which takes the screen out of the error
        // view.
        failed.value = false
    } catch (e: Exception) {
        failed.value = true
    }
}

/**
 * Puts the label on the left and the value on the right. highlight switches the value to NumText.
 */
@Composable
private fun InfoRow(label: String, value: String, highlight: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = TextSub, fontSize = 12.sp)
        if (highlight) NumText(value, fontSize = 12.sp) else Text(value, fontSize = 12.sp)
    }
}

/**
 * All bottom action buttons share this 12dp corner shape.
 */
private fun actionButtonShape() = RoundedCornerShape(12.dp)
