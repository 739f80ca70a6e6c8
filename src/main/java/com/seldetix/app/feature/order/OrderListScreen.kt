/*
 * Renders an order center with a row of five status tabs above a horizontal pager, and order cards
 * that show the shop, the items, the total and action buttons that depend on the order's status.
 * Four snapshot maps keyed by status string hold each tab's accumulated orders, last loaded page,
 * has-more flag and in-flight flag, so each tab pages on its own and recomposes when its entry
 * changes. loadTab is the only code shown that writes these maps. On first composition the screen
 * loads the pager's starting tab and, concurrently, a guess list. Each OrderCard keeps its own
 * dialog and menu state, and both capsule button styles go through one helper.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.localLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** 订单中心:右到左时镜像,横向按状态 tab 滑 */
@Composable
fun OrderListScreen(nav: NavHostController, initStatus: String) {
    val app = App.get()
    val store = localLang.current
    // Each pair is a status filter and its label; the first entry's filter is empty, and loadTab
    // then omits the status parameter.
    val tabs = listOf("" to tr("all"), "0" to tr("status_0"), "1" to tr("status_1"), "2" to tr("status_2"), "3" to tr("status_3"))
    // The maps are keyed by the filter strings from tabs, so they stay valid even though tabs is
    // rebuilt on every recomposition.
    val lists = remember { mutableStateMapOf<String, List<JsonObject>>() }
    val pages = remember { mutableStateMapOf<String, Int>() }
    val hasMores = remember { mutableStateMapOf<String, Boolean>() }
    val loadings = remember { mutableStateMapOf<String, Boolean>() }
    val scope = rememberCoroutineScope()
    val guess = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val refreshing = remember { mutableStateOf(false) }
    // indexOfFirst returns -1 for an unknown initStatus, which is coerced to 0 (the all tab); for
    // example, initStatus "2" gives page 3.
    val idx = tabs.indexOfFirst { it.first == initStatus }.coerceAtLeast(0)

    val pagerState = rememberPagerState(initialPage = idx) { tabs.size }
    // This local overload binds the screen's maps, so callers pass only the status and the refresh
    // flag; it takes two arguments and so resolves to the seven-parameter top-level function
    // rather than calling itself.
    suspend fun loadTab(s: String, isRefresh: Boolean) = loadTab(loadings, pages, lists, hasMores, app, s, isRefresh)
    // Keyed on Unit, this runs once per entry into composition; the two child launches run in
    // parallel, so the guess list does not wait for the orders.
    LaunchedEffect(Unit) { launch { loadTab(tabs[pagerState.currentPage].first, true) }; launch { loadGuessList(app, guess) } }

    PageScaffold(tr("order_center"), onBack = { nav.popBackStack() }) {
        Column(Modifier.fillMaxSize().background(bgGray)) {
            // tab 横向滑
            Row(Modifier.fillMaxWidth().background(cardBg()).height(40.dp), verticalAlignment = Alignment.Top) {
                tabs.forEachIndexed { i, (_, l) ->
                    val on = pagerState.currentPage == i
                    // A tap animates the pager, and the highlight reads pagerState.currentPage, so
                    // tapping and swiping update the same indicator.
                    Column(Modifier.weight(1f).fillMaxHeight().clickable { scope.launch { pagerState.animateScrollToPage(i) } },
                        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(l, color = if (on) brand else Color(0xFF666666), fontSize = 13.sp, fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal)
                        Spacer(Modifier.height(3.dp))
                        // The underline is always laid out and is only transparent when its tab is
                        // off, so the label keeps its position when the selection moves.
                        Box(Modifier.width(24.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(if (on) brand else Color.Transparent))
                    }
                }
            }
            // When store.rtl is set, reverseLayout reverses the page order, so swiping follows the
            // reading direction.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize(), reverseLayout = store.rtl /* 右到左 */,
                pageContent = orderTabPage(tabs, lists, loadings, app, scope, pages, hasMores, refreshing, nav, guess))
        }
    }
}

/**
 * Fetches one page of orders for status s and merges it into the maps; a refresh restarts from
 * page 1, and otherwise the next page is appended.
 */
internal suspend fun loadTab(
    loadings: SnapshotStateMap<String, Boolean>, pages: SnapshotStateMap<String, Int>, lists: SnapshotStateMap<String, List<JsonObject>>,
    hasMores: SnapshotStateMap<String, Boolean>, app: App, s: String, isRefresh: Boolean
) {
    // A call made while a load for the same status is in flight returns at once and is not queued;
    // the flag is per status, so different tabs can load at the same time.
    if (loadings[s] == true) return
    loadings[s] = true
    try {
        // A missing page counts as 0, so the first non-refresh call also asks for page 1; with
        // pages["1"] = 2, the next request is page 3.
        val nextPage = if (isRefresh) 1 else (pages[s] ?: 0) + 1
        val params = HashMap<String, String>()
        params["page"] = nextPage.toString()
        params["limit"] = "10"
        if (s.isNotEmpty()) params["status"] = s
        val data = call { app.net.api.orderList(params) }
        // On a refresh, the old list is replaced only after the request succeeds, so existing
        // items stay visible while it runs and are kept if it fails.
        val base = if (isRefresh) emptyList() else (lists[s] ?: emptyList())
        lists[s] = base + data.objs
        pages[s] = nextPage
        // More pages exist while the accumulated count is below the server total; for example, 20
        // loaded with a total of 25 gives true, and 20 of 20 gives false.
        hasMores[s] = (lists[s]?.size ?: 0) < data.total
    } catch (e: Exception) { if (e !is CancellationException) app.toast(e.message ?: "") }
    // This line is reached after success or any caught exception; it releases the guard at the
    // top, which would otherwise block this tab from loading again.
    loadings[s] = false
}

/** 状态→徽标颜色 */
private fun statusColor(st: Int): Color = when (st) {
    // Statuses 0, 1, 2 and 4 each get their own colour; 3 and any unknown code fall to the
    // default.
    0 -> Color(0xFFFF9800); 1 -> Color(0xFF2196F3); 2 -> Color(0xFF4CAF50); 4 -> Color(0xFFBBBBBB); else -> Color(0xFF9E9E9E)
}

/**
 * Draws one order card; the confirmation dialogs, the more menu and the action buttons all act on
 * this order.
 */
@Composable
internal fun OrderCard(order: JsonObject, nav: NavHostController, onRefresh: () -> Unit) {
    val st = order.i("status")
    val store = localLang.current
    val app = App.get()
    val scope = rememberCoroutineScope()
    val clip = LocalClipboardManager.current
    // Only JSON objects from the items array are kept; other elements are skipped.
    val items = order.arr("items").filterIsInstance<JsonObject>()
    val more = remember { mutableStateOf(false) }
    // dlg selects which confirmation is shown, and NONE hides it; each button sets dlgOrder before
    // dlg.
    val dlg = remember { mutableStateOf(OrderDialog.NONE) }
    val dlgOrder = remember { mutableStateOf<JsonObject?>(null) }

    if (dlg.value != OrderDialog.NONE) {
        val d = dlg.value
        // Only the three dialog kinds have texts; any other value gets empty strings.
        val (title, msg, ok) = when (d) {
            OrderDialog.CANCEL -> Triple(tr("cancel_order"), tr("cancel_order_tip"), tr("confirm"))
            OrderDialog.CONFIRM -> Triple(tr("confirm_receive"), tr("confirm_receive_tip"), tr("confirm"))
            OrderDialog.REBUY -> Triple(tr("buy_again"), tr("buy_again_tip"), tr("confirm"))
            else -> Triple("", "", "")
        }
        // Dismissing the dialog or pressing the cancel button resets dlg to NONE; the confirm
        // button is built by OrderCardButton from the same state, the items and onRefresh.
        AlertDialog(
            onDismissRequest = { dlg.value = OrderDialog.NONE },
            title = { Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            text = { Text(msg, fontSize = 13.sp) },
            confirmButton = { OrderCardButton(scope, d, app, onRefresh, items, dlg, dlgOrder, ok) },
            dismissButton = { TextButton(onClick = { dlg.value = OrderDialog.NONE }) { Text(tr("cancel"), color = textSub) } }
        )
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp).clip(RoundedCornerShape(8.dp)).background(cardBg())) {
        // The header row and every item row open the order detail for this order's id.
        Row(Modifier.fillMaxWidth().clickable { nav.navigate(Nav.orderDetail(order.i("id"))) }.padding(horizontal = 12.dp, vertical = 11.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // store.name picks between the two shop name fields, and an empty result falls back to
            // the localized "shop" label.
            Text("🏪 " + (store.name(order.s("shop_name"), order.s("shop_name_ug")).ifEmpty { tr("shop") }), Modifier.weight(1f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF333333), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The label key is built from the code, so status 2 reads "status_2", the same key the
            // tabs use.
            Text(tr("status_$st"), color = statusColor(st), fontSize = 12.sp)
        }
        HorizontalDivider(color = Color(0xFFF8F8F8), thickness = 0.7.dp)
        items.forEach { it ->
            Row(Modifier.fillMaxWidth().clickable { nav.navigate(Nav.orderDetail(order.i("id"))) }.padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.Top) {
                NetImage(it.firstImg("image", "cover"), Modifier.size(72.dp).clip(RoundedCornerShape(6.dp)), cornerRadius = 6.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    // If store.name gives an empty string, the plain goods_name field is used.
                    Text(store.name(it.s("goods_name_zh"), it.s("goods_name_ug")).ifEmpty { it.s("goods_name") }, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, color = Color(0xFF222222))
                    // The spec chip and the spacer above it appear only when spec_text is
                    // non-empty.
                    if (it.s("spec_text").isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text(it.s("spec_text"), Modifier.clip(RoundedCornerShape(4.dp)).background(Color(0xFFF9F9F9)).padding(horizontal = 6.dp, vertical = 2.dp), fontSize = 10.sp, color = textSub)
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        PriceText(it.s("price"), Modifier.weight(1f), size = 15)
                        // Shows the quantity with a multiplication sign, for example "×3".
                        NumText("×" + it.i("num"), color = textSub, fontSize = 11.sp)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 7.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Bottom) {
            Text(tr("total") + " ", color = textSub, fontSize = 11.sp); PriceText(order.s("total_amount"), size = 16)
        }
        HorizontalDivider(color = Color(0xFFF8F8F8), thickness = 0.7.dp)
        // 操作区:左侧 more + 按状态的按钮
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The Box anchors the dropdown to the more button.
            Box {
                GhostBtn(tr("more")) { more.value = !more.value }
                DropdownMenu(expanded = more.value, onDismissRequest = { more.value = false }) {
                    // The menu content gets the order, the clipboard, the status and the more
                    // flag.
                    with(OrderCardMenuContent(nav, order, clip, app, st, more)) { invoke() }
                }
            }
            Spacer(Modifier.weight(1f))
            // Shows the company and the tracking number on separate lines, dropping any that is
            // empty; if both are empty, the no_logistics text is shown instead.
            val doLogistics: () -> Unit = { val co = order.s("logistics_company"); val no = order.s("logistics_no"); app.toast(listOf(co, no).filter { it.isNotEmpty() }.joinToString("\n").ifEmpty { tt("no_logistics") }) }
            // The buttons depend on the status code, and a code other than 0 to 4 shows none; a
            // cancel, receive or rebuy tap opens a confirmation dialog and does not act directly.
            when (st) {
                // For status 0, "pay now" opens the order detail page; it does not start a payment
                // from the card.
                0 -> { GhostBtn(tr("cancel_order")) { dlgOrder.value = order; dlg.value = OrderDialog.CANCEL }; PrimaryBtn(tr("pay_now"), brand) { nav.navigate(Nav.orderDetail(order.i("id"))) } }
                // Contacting the shop does nothing when merchant_id is 0.
                1 -> { GhostBtn(tr("contact_service")) { val mid = order.i("merchant_id"); if (mid != 0) nav.navigate(Nav.chatRoom(mid, order.s("shop_name"))) } }
                2 -> { GhostBtn(tr("view_logistics"), doLogistics); PrimaryBtn(tr("confirm_receive"), brand) { dlgOrder.value = order; dlg.value = OrderDialog.CONFIRM } }
                // The review route takes the first item's goods id, or 0 when the order has no
                // items.
                3 -> { GhostBtn(tr("view_logistics"), doLogistics); GhostBtn(tr("buy_again")) { dlgOrder.value = order; dlg.value = OrderDialog.REBUY }; PrimaryBtn(tr("review"), brand) { val gid = items.firstOrNull()?.i("goods_id") ?: 0; nav.navigate("review_create?order_id=${order.i("id")}&goods_id=$gid") } }
                4 -> { GhostBtn(tr("buy_again")) { dlgOrder.value = order; dlg.value = OrderDialog.REBUY } }
            }
        }
    }
}

@Composable
private fun MoreItem(label: String, onClick: () -> Unit) {
    // The padding is applied inside the clickable, so the whole padded row responds to a tap.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 11.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = Color(0xFF555555), fontSize = 12.sp)
    }
}

/** 主要操作按钮(实心胶囊,白字,半径15) */
@Composable
fun PrimaryBtn(text: String, color: Color = brand, onClick: () -> Unit) {
    // Filled capsule with white text in the given colour.
    OrderCapsule(text, true, color, onClick)
}

/** 次操作按钮(灰边 #DDD,深灰字,半径15) */
@Composable
fun GhostBtn(text: String, onClick: () -> Unit) {
    // Outlined capsule on the card background.
    OrderCapsule(text, false, onClick = onClick)
}

/** 订单操作胶囊按钮(半径 15) */
@Composable
private fun OrderCapsule(label: String, primary: Boolean = false, color: Color = brand, onClick: () -> Unit) {
    // The shape is clipped first, so the fill and the click ripple follow the rounded corners; the
    // padding comes after clickable, so the padded area is also part of the touch target.
    Box(
        Modifier
            .clip(RoundedCornerShape(15.dp))
            .let { m ->
                if (primary) m.background(color)
                else m.border(1.dp, Color(0xFFDDDDDD), RoundedCornerShape(15.dp)).background(cardBg())
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp)
    ) { Text(label, color = if (primary) Color.White else Color(0xFF555555), fontSize = 11.sp) }
}
