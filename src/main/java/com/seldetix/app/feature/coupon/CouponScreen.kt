/*
 * Shows the coupon page with two tabs, the user's own coupons and the coupon center, each backed
 * by its own list state. CouponScreen holds all the state. An effect keyed on the tab and the
 * status filter runs load, which raises the loading flag, fetches the matching list and then lets
 * CouponListContent replace the spinner. A separate one-shot effect fills guess, and
 * pull-to-refresh hands the same state holders to refreshCoupons. Tab and TopTab draw the pill
 * selectors, and CouponCard renders one coupon from its JSON fields.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.localLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.priceBlue
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.fmtDate
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CouponScreen(nav: NavHostController, mode: String) {
    val app = App.get(); val langStore = localLang.current
    // Saved across recreation and keyed on mode, so a new mode argument resets the selected tab;
    // the code only ever compares it with "mine" and "center".
    val tab = rememberSaveable(mode) { mutableStateOf(mode) }   // mine | center
    // Status filter sent as the query value: empty for all, "0" unused, "1" used, "2" expired. It
    // uses plain remember, so it returns to all when the screen is recreated.
    val mineStatus = remember { mutableStateOf("") }
    val mine = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val center = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val guess = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val refreshing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Restarts whenever the tab or the filter changes and cancels a load still running for the old
    // key, so only the latest selection fills its list.
    LaunchedEffect(tab.value, mineStatus.value) { load(loading, tab, app, mineStatus, mine, center) }
    // Runs once when the screen enters composition; runCatching swallows any failure, and guess
    // then stays empty.
    LaunchedEffect(Unit) { runCatching { guess.value = call { loadCouponGoods(app) }.objs } }
    PageScaffold(tr("coupon"), onBack = { nav.popBackStack() }) {
        Column(Modifier.fillMaxSize().background(bgGray)) {
            Row(Modifier.fillMaxWidth().background(cardBg()).padding(12.dp, 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TopTab(tr("my_coupon"), tab.value == "mine") { tab.value = "mine" }
                TopTab(tr("coupon_center"), tab.value == "center") { tab.value = "center" }
            }
            // The status filter row appears only on the mine tab; the chosen filter is kept when
            // switching to center and back.
            if (tab.value == "mine") Row(Modifier.fillMaxWidth().background(cardBg()).padding(12.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("" to tt("all"), "0" to tt("coupon_unused"), "1" to tt("coupon_used"), "2" to tt("coupon_expired")).forEach { (v, name) ->
                    Tab(name, mineStatus.value == v, small = true) { mineStatus.value = v }
                }
            }
            // Refresh passes the same state holders to refreshCoupons; weight(1f) gives the list
            // the height left below the tab rows.
            PullToRefreshBox(refreshing.value, { scope.launch { refreshCoupons(refreshing, loading, tab, app, mineStatus, mine, center) } }, Modifier.weight(1f)) {
            when {
                // While loading is true, the spinner replaces the whole list area, so each tab or
                // filter switch shows it until load finishes.
                loading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = brand) }
                else -> CouponListContent(tab, langStore, scope, app, nav, loading, mine, center, guess)
            }
            }
        }
    }
}

@Composable
private fun Tab(text: String, on: Boolean, small: Boolean = false, onClick: () -> Unit) {
    // small shrinks the corner radius, padding and font; on selects the brand fill with white
    // text.
    Box(Modifier.clip(RoundedCornerShape(if (small) 12.dp else 16.dp)).background(if (on) brand else Color(0xFFF2F3F5))
        .clickable(onClick = onClick).padding(if (small) 12.dp else 16.dp, if (small) 5.dp else 7.dp)) {
        Text(text, color = if (on) Color.White else textMain, fontSize = if (small) 11.sp else 12.sp)
    }
}
@Composable
private fun RowScope.TopTab(text: String, on: Boolean, onClick: () -> Unit) {
    // weight(1f) makes the two top tabs split the row evenly.
    Box(Modifier.weight(1f).clip(RoundedCornerShape(16.dp)).background(if (on) brand else Color(0xFFF2F3F5))
        .clickable(onClick = onClick).padding(vertical = 9.dp), contentAlignment = Alignment.Center) {
        Text(text, color = if (on) Color.White else textMain, fontSize = 13.sp, fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
    }
}

// 优惠券卡：左侧面额+门槛 / 中间名称+有效期+状态 / 右侧按钮（不显示状态时）
@Composable
internal fun CouponCard(c: JsonObject, showStatus: Boolean, enabled: Boolean, onClick: () -> Unit = {}) {
    // The displayed name is chosen from the name_zh and name_ug fields by the current language
    // store.
    val langStore = localLang.current
    val type = c.i("type"); val value = c.s("value"); val st = c.i("status")
    // Only cards shown with status and not unused (0) are greyed; without showStatus every card
    // stays in full color whatever its status.
    val grey = showStatus && st != 0
    val amtColor = if (grey) Color(0xFFB0B7C3) else priceBlue
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.width(92.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(verticalAlignment = Alignment.Bottom) {
                // Type 2 reads as a discount, with no currency sign and the discount unit after
                // the value; any other type gets a ¥ prefix, so type 1 with value 10 reads ¥10.
                Text(if (type == 2) "" else "¥", color = amtColor, fontSize = 13.sp)
                Text(value, color = amtColor, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                if (type == 2) Text(tr("coupon_discount_unit"), color = amtColor, fontSize = 12.sp)
            }
            Text("${tr("coupon_min")} ${c.s("min_amount")}", color = textSub, fontSize = 10.sp)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(langStore.name(c.s("name_zh"), c.s("name_ug")), color = if (grey) textSub else textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            NumText("${fmtDate(c.l("start_time"))} ~ ${fmtDate(c.l("end_time"))}", color = textSub, fontSize = 10.sp)
            if (showStatus) {
                // Status 1 maps to used and 2 to expired; any other value, including a missing
                // one, reads as unused.
                val sc = when (st) { 1 -> "coupon_used"; 2 -> "coupon_expired"; else -> "coupon_unused" }
                Text(tr(sc), color = if (st == 0) brand else textSub, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
            }
        }
        // The receive button appears only when status is hidden, and it is the only place where
        // onClick fires.
        if (!showStatus) {
            Button(onClick, Modifier.height(32.dp), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = brand), contentPadding = PaddingValues(horizontal = 14.dp)) { Text(tr("receive"), fontSize = 12.sp) }
        }
    }
}

/**
 * Fetches the list for the current tab into mine or center, wrapped by the loading flag. It reads
 * tab and mineStatus at call time, so callers must update them first.
 */
internal suspend fun load(
    loading: MutableState<Boolean>, tab: MutableState<String>, app: App,
    mineStatus: MutableState<String>, mine: MutableState<List<JsonObject>>, center: MutableState<List<JsonObject>>,
) {
    // Set before fetching so the screen shows the spinner for the whole request.
    loading.value = true
    try {
        // mine reads the list array and drops any element that is not a JSON object; center takes
        // a single page of at most 50 entries.
        if (tab.value == "mine") mine.value = call { app.net.api.couponMine(q("status" to mineStatus.value)) }.arr("list").filterIsInstance<JsonObject>()
        else center.value = call { app.net.api.couponList(q("page" to 1, "limit" to 50)) }.objs
    } catch (e: Exception) {
    }
    // Reached after success or after any caught exception; on failure the previous list for that
    // tab is left unchanged.
    loading.value = false
}
