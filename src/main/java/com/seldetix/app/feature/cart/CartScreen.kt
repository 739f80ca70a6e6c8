/*
 * Renders the cart as shop groups built from flat JSON rows, with a bottom bar for select-all, the
 * total and checkout. All list state lives in the raw MutableState. load fills it from the cart
 * API, and each edit (select, quantity, remove) goes through cartChange, which sends one request
 * and patches or drops the matching row by "id" only after that request succeeds. Pull-to-refresh
 * reaches refreshCart through CartPullRefresh and launchCartRefresh, which share the same state
 * holders. The recommendation list is fetched only while guess is still empty.
 */
package com.seldetix.app.feature.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.GuessBlock
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.cartRows
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 购物车：按店铺分组，勾选单行 / 整店 / 全选，改数量（减到 0 删除），合计，去结算。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(nav: NavHostController, isTab: Boolean = false) {
    val app = App.get(); val lang = LocalLang.current; val scope = rememberCoroutineScope()
    val raw = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val guess = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val refreshing = remember { mutableStateOf(false) }
    // Reloads on entry, when another screen marks the cart dirty (add, rebuy, checkout) and when the
    // badge count changes (e.g. after login); a logged-out user has no cart.
    LaunchedEffect(app.cartDirty, app.cartCount) { if (!app.session.isLogin) raw.value = emptyList() else runCatching { load(loading, app, raw, guess, scope) } }
    // groupBy keeps the order in which each merchant_id first appears, and the shop name comes
    // from the group's first row. For example, rows with merchants 3, 5, 3 give group 3 (two rows)
    // followed by group 5.
    val groups = raw.value.groupBy { it.i("merchant_id") }.map { (mid, rows) ->
        Triple(mid, lang.name(rows[0].s("shop_name"), rows[0].s("shop_name_ug")).ifEmpty { tr("shop") }, rows)
    }
    // A row counts as selected only when its "selected" field is exactly 1.
    val sel = raw.value.filter { it.i("selected") == 1 }
    // This is false for an empty cart, so the all-check is never ticked when there are no rows.
    val allSelected = raw.value.isNotEmpty() && sel.size == raw.value.size
    PageScaffold(tr("cart"), showBack = !isTab, onBack = { nav.popBackStack() }, snackbar = {
        if (raw.value.isNotEmpty()) Row(Modifier.fillMaxWidth().background(cardBg()).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The tap targets the opposite of the current state, and only rows that differ from
            // that target get a request. Each request runs on its own, so a failed one leaves its
            // row unchanged and shows its own toast.
            CircleCheck(allSelected) { raw.value.forEach { if (it.i("selected") != (if (allSelected) 0 else 1)) remoteSelect(scope, raw, app, it.i("id"), if (allSelected) 0 else 1) } }
            Text(" " + tr("all"), fontSize = 13.sp)
            Spacer(Modifier.weight(1f))
            Text(tr("total") + " ", fontSize = 12.sp, color = textSub)
            // The total is price times num summed over the selected rows, shown with two decimals.
            // For example, 12.5×2 plus 3×1 shows 28.00.
            PriceText("%.2f".format(sel.sumOf { it.d("price") * it.i("num") }), size = 17)
            Spacer(Modifier.width(10.dp))
            // With nothing selected the button is grey and disabled. Otherwise it passes the
            // selected row ids joined by commas (for example "4,9"), and its label counts total
            // quantity, so rows with num 2 and 3 show (5).
            Box(Modifier.clip(RoundedCornerShape(20.dp)).background(if (sel.isEmpty()) Color(0xFFCCCCCC) else brand)
                .clickable(enabled = sel.isNotEmpty()) { nav.navigate(Nav.checkout("cart", sel.joinToString(",") { it.i("id").toString() })) }
                .padding(horizontal = 22.dp, vertical = 10.dp)) { Text(tr("settle") + "(${sel.sumOf { it.i("num") }})", color = Color.White, fontSize = 14.sp) }
        }
    }) {
        PullToRefreshBox(isRefreshing = refreshing.value, onRefresh = CartPullRefresh(scope, refreshing, loading, app, raw, guess), modifier = Modifier.fillMaxSize()) {
            // The empty box shows only when the cart is empty and no load is running. While a load
            // runs on an empty cart, the else branch renders with no groups.
            if (raw.value.isEmpty() && !loading.value) Column(Modifier.fillMaxSize()) {
                EmptyBox(tr("empty"), Modifier.fillMaxWidth().height(160.dp))
                GuessBlock(guess.value) { nav.navigate(Nav.goodsDetail(it)) }
            } else CartScreenContent(groups, scope, app, raw, nav) { GuessBlock(guess.value) { nav.navigate(Nav.goodsDetail(it)) } }
        }
    }
}

/** 拉取购物车行（失败抛出，由调用方处理）；猜你喜欢首次在 scope 中并行加载。 */
internal suspend fun load(loading: MutableState<Boolean>, app: App, raw: MutableState<List<JsonObject>>, guess: MutableState<List<JsonObject>>, scope: CoroutineScope) {
    // This runs in its own coroutine, so the cart request does not wait for it. A failure is
    // swallowed and guess stays empty, so the next load tries again.
    if (guess.value.isEmpty()) scope.launch { runCatching { guess.value = call { app.net.api.goodsList(q("page" to 1, "limit" to 12, "sort" to "new")) }.objs } }
    loading.value = true
    // finally clears loading even when the request throws. The exception still reaches the caller,
    // which wraps this call in runCatching.
    try { raw.value = cartRows(call { app.net.api.cartList(q()) }) } finally { loading.value = false }
}

/** 下拉刷新回调 */
internal fun launchCartRefresh(scope: CoroutineScope, refreshing: MutableState<Boolean>, loading: MutableState<Boolean>, app: App, raw: MutableState<List<JsonObject>>, guess: MutableState<List<JsonObject>>) {
    // The same composition scope both runs the refresh and is handed to it, so the guess fetch
    // inside load is launched there too.
    scope.launch { refreshCart(refreshing, loading, app, raw, guess, scope) }
}

/** Sends one cart change; on success the row is patched in place (or dropped) and the badge refreshed. */
private fun cartChange(scope: CoroutineScope, app: App, raw: MutableState<List<JsonObject>>, id: Int, req: suspend () -> ApiResponse<JsonElement>, patch: ((JsonObject) -> Unit)?) {
    scope.launch {
        try {
            // If the request throws, the list update and badge refresh below are skipped and the
            // message is toasted instead.
            call(req)
            // A null patch means removal, and every row with that id is dropped. Otherwise only
            // the matching row is replaced by a patched deep copy, so a new list holding a new
            // object is published and the old object is left untouched.
            raw.value = if (patch == null) raw.value.filter { it.i("id") != id }
            else raw.value.map { if (it.i("id") == id) it.deepCopy().also(patch) else it }
            app.refreshBadges()
        } catch (e: Exception) { app.toast(e.message ?: "") }
    }
}

/**
 * The local "selected" value changes only after the server accepts the change.
 */
internal fun remoteSelect(scope: CoroutineScope, raw: MutableState<List<JsonObject>>, app: App, id: Int, selected: Int) =
    cartChange(scope, app, raw, id, { app.net.api.cartSelect(body("id" to id, "selected" to selected)) }) { it.addProperty("selected", selected) }

/**
 * num is the absolute new quantity, not a change of ±1.
 */
internal fun remoteNum(scope: CoroutineScope, raw: MutableState<List<JsonObject>>, app: App, id: Int, num: Int) =
    cartChange(scope, app, raw, id, { app.net.api.cartUpdate(body("id" to id, "num" to num)) }) { it.addProperty("num", num) }

/**
 * A null patch makes cartChange remove the row from the list instead of editing it.
 */
internal fun remoteRemove(scope: CoroutineScope, app: App, raw: MutableState<List<JsonObject>>, id: Int) =
    cartChange(scope, app, raw, id, { app.net.api.cartRemove(body("id" to id)) }, null)

@Composable
internal fun CircleCheck(checked: Boolean, onClick: () -> Unit) {
    Box(Modifier.size(20.dp).clip(CircleShape).background(if (checked) brand else Color.White)
        .border(1.dp, if (checked) brand else Color(0xFFCCCCCC), CircleShape).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        if (checked) Text("✓", color = Color.White, fontSize = 12.sp)
    }
}

@Composable
internal fun CartItemRow(item: JsonObject, onToggle: () -> Unit, onNum: (Int) -> Unit, onClick: () -> Unit) {
    val lang = LocalLang.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        CircleCheck(item.i("selected") == 1, onToggle)
        Spacer(Modifier.width(10.dp))
        NetImage(item.firstImg(), Modifier.size(80.dp).clickable(onClick = onClick), 6.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // The localized name is used first, with a fallback to goods_name when it is empty.
            Text(lang.name(item.s("name_zh"), item.s("name_ug")).ifEmpty { item.s("goods_name") }, Modifier.clickable(onClick = onClick), fontSize = 13.sp, maxLines = 2, color = Color(0xFF222222))
            // The spec line appears only when spec_text is non-empty.
            if (item.s("spec_text").isNotEmpty()) Text(item.s("spec_text"), fontSize = 11.sp, color = textSub)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PriceText(item.s("price"), Modifier.weight(1f), 15)
                // onNum gets a delta of -1 or +1, not the new count, and the caller turns it into
                // a quantity.
                Text("−", Modifier.clickable { onNum(-1) }.padding(horizontal = 6.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                NumText("${item.i("num")}", fontSize = 13.sp)
                Text("+", Modifier.clickable { onNum(1) }.padding(horizontal = 6.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
