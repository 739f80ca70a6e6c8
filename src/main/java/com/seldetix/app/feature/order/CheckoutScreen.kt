/*
 * Builds the confirm-order page: the address card, the item preview, the remark field, a bottom
 * pay bar and, after submit, a payment-method sheet. In buy mode the preview request carries
 * goods, sku and quantity; otherwise it carries only the coupon. The chosen address comes back
 * from the address screen through the back-stack entry's saved state and is re-resolved against a
 * fresh address list. CheckoutPayBar gets the shared state holders and fills payOrders, payAmount
 * and methods. A non-empty payOrders opens the sheet, and WeChat pay results are handed to
 * CheckoutFlowCollector for as long as the screen stays composed.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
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
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.getObjs
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.s
import com.seldetix.app.core.wx.WeChatHelper
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * 确认订单：收货地址、商品预览、备注；提交后选择支付方式，逐单支付。from == "buy" 为立即购买
 * (goods_id / sku_id / num)，否则按购物车已勾选的行下单。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutScreen(nav: NavHostController, from: String, cartIds: String, goodsId: String, skuId: Int, num: Int) {
    val app = App.get(); val lang = LocalLang.current; val scope = rememberCoroutineScope()
    val buyMode = from == "buy"
    val loading = remember { mutableStateOf(true) }
    val preview = remember { mutableStateOf<JsonObject?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val chosenAddr = remember { mutableStateOf<JsonObject?>(null) }
    val remark = remember { mutableStateOf("") }
    // A coupon id of 0 is sent as "no coupon".
    val couponId = remember { mutableIntStateOf(0) }
    val buyNum = remember { mutableIntStateOf(num) }
    val payAmount = remember { mutableStateOf("") }
    val methods = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // "wechat" stays selected until a row in the sheet sets another method code.
    val payMethod = remember { mutableStateOf("wechat") }
    // Holds the ids of the created orders; the sheet is shown exactly while this list is
    // non-empty.
    val payOrders = remember { mutableStateOf<List<Int>>(emptyList()) }
    val paying = remember { mutableStateOf(false) }
    // AddressScreen in pick mode writes the chosen id into this entry as "returnId".
    val entry = remember { nav.currentBackStackEntry }
    // The entry is remembered at first composition, so the flow read here belongs to this screen's
    // own entry even after navigation moves currentBackStackEntry.
    val returnId = entry?.savedStateHandle?.getStateFlow<Int?>("returnId", null)?.collectAsState()
    // The effect is keyed on the returned id, so it runs once with null on entry and again each
    // time a new id is written.
    LaunchedEffect(returnId?.value) {
        runCatching {
            val list = getObjs(call { app.net.api.addressList(q()) })
            val rid = returnId?.value
            // With an id, the matching address is chosen, and the previous choice is kept if the
            // id is absent. Without one, the default address is chosen, then the first one, then
            // null when the list is empty. A failed request leaves chosenAddr as it was.
            chosenAddr.value = if (rid != null) list.firstOrNull { it.i("id") == rid } ?: chosenAddr.value
            else list.firstOrNull { it.i("is_default") == 1 } ?: list.firstOrNull()
        }
    }
    // A change in quantity or coupon restarts this effect and so reloads the preview with the new
    // values.
    LaunchedEffect(buyNum.intValue, couponId.intValue) { refreshPreview(loading, app, buyMode, goodsId, skuId, couponId, buyNum, preview) }
    // The collector runs for as long as the screen stays composed and shares payOrders and
    // payMethod with the sheet below.
    LaunchedEffect(Unit) { WeChatHelper.payResults.collect(CheckoutFlowCollector(app, nav, payOrders, payMethod)) }
    // The pay bar and the list both read this one snapshot, so the bar appears only after a
    // preview has loaded.
    val p = preview.value
    PageScaffold(tr("confirm_order"), onBack = { nav.popBackStack() }, snackbar = {
        if (p != null) Row(Modifier.background(cardBg())) {
            CheckoutPayBar(app, nav, scope, buyMode, goodsId, skuId, p, submitting, chosenAddr, remark, couponId, buyNum, payAmount, methods, payMethod, payOrders)
        }
    }) {
        if (p == null) {
            // With no preview, the loading flag chooses between the spinner and a retry, and the
            // retry runs refreshPreview again in the screen scope.
            if (loading.value) LoadingBox() else ErrorRetry({ scope.launch { refreshPreview(loading, app, buyMode, goodsId, skuId, couponId, buyNum, preview) } })
        } else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                val a = chosenAddr.value
                // Nav.address(true) opens the address screen in pick mode.
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(cardBg()).clickable { nav.navigate(Nav.address(true)) }.padding(14.dp)) {
                    if (a == null) Text("📍 " + tr("add_address") + " ›", fontSize = 14.sp)
                    else {
                        Text("📍 " + a.s("name") + "  " + a.s("mobile"), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                        Text(lang.name(a.s("region"), a.s("region_ug")) + " " + a.s("detail"), fontSize = 12.sp, color = textSub)
                    }
                }
            }
            // Elements of items that are not JSON objects are skipped.
            items(p.arr("items").filterIsInstance<JsonObject>()) { g ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(cardBg()).padding(10.dp), verticalAlignment = Alignment.Top) {
                    NetImage(g.firstImg(), Modifier.size(72.dp), 6.dp)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        // An empty localized name falls back to goods_name.
                        Text(lang.name(g.s("name_zh"), g.s("name_ug")).ifEmpty { g.s("goods_name") }, fontSize = 13.sp, maxLines = 2)
                        if (g.s("spec_text").isNotEmpty()) Text(g.s("spec_text"), fontSize = 11.sp, color = textSub)
                        Row(verticalAlignment = Alignment.Bottom) { PriceText(g.s("price"), Modifier.weight(1f), 15); Text("×" + g.i("num"), fontSize = 12.sp, color = textSub) }
                    }
                }
            }
            item {
                OutlinedTextField(remark.value, { remark.value = it }, Modifier.fillMaxWidth().background(cardBg()), placeholder = { Text(tr("remark")) })
            }
        }
    }
    // After submit: choose a method and pay the first created order; CheckoutFlowCollector pays the rest.
    // Closing the sheet leaves the orders unpaid and opens the first one.
    if (payOrders.value.isNotEmpty()) ModalBottomSheet(onDismissRequest = {
        val oid = payOrders.value.first(); payOrders.value = emptyList()
        nav.navigate(Nav.orderDetail(oid)) { popUpTo("main") { inclusive = false } }
    }, containerColor = Color.White) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Text(tt("pay_select_method"), fontWeight = FontWeight.SemiBold)
            PriceText(payAmount.value, size = 28)
            // Both the row and its radio button set payMethod to the method's code, and a row
            // shows as selected when its code equals payMethod.
            methods.value.forEach { m ->
                Row(Modifier.fillMaxWidth().clickable { payMethod.value = m.s("code") }, verticalAlignment = Alignment.CenterVertically) {
                    Text(m.s("name"), Modifier.weight(1f)); RadioButton(payMethod.value == m.s("code"), { payMethod.value = m.s("code") })
                }
            }
            Spacer(Modifier.height(16.dp))
            Button(onClick = {
                scope.launch {
                    // paying disables the button, so a second tap cannot start another payment
                    // while one is in flight.
                    paying.value = true
                    try {
                        // Only the first order id is paid here; with no orders left, null is
                        // passed on.
                        val pr = call { payFirstOrder(app, payOrders.value.firstOrNull(), payMethod) }
                        // A missing pay_params is passed as an empty object, and a false result
                        // from WeChatHelper.pay shows the pay_fail toast.
                        if (!WeChatHelper.pay(pr.obj("pay_params") ?: JsonObject())) app.toast(tt("pay_fail"))
                    } catch (e: Exception) { app.toast(e.message ?: "") }
                    // This line runs after the try, whether the call succeeded or its exception
                    // was caught and shown as a toast.
                    paying.value = false
                }
            }, enabled = !paying.value, modifier = Modifier.fillMaxWidth().height(48.dp)) { PayButtonLabel(paying) }
        }
    }
}

/** 下单预览：buy 模式带 goods_id / sku_id / num，两种模式都带 coupon_id（0 = 不用券）。 */
internal suspend fun loadPreview(app: App, buyMode: Boolean, goodsId: String, skuId: Int, couponId: MutableIntState, buyNum: MutableIntState, preview: MutableState<JsonObject?>) {
    // coupon_id is sent in both modes.
    val m = hashMapOf<String, Any?>("coupon_id" to couponId.intValue)
    // For example, goodsId "12", skuId 5 and buyNum 2 give {coupon_id: 0, goods_id: 12, sku_id: 5,
    // num: 2}. A non-numeric goodsId is sent as 0.
    if (buyMode) { m["goods_id"] = goodsId.toIntOrNull() ?: 0; m["sku_id"] = skuId; m["num"] = buyNum.intValue }
    preview.value = call { app.net.api.orderPreview(m) }.obj()
}

@Composable
internal fun ColumnScope.CheckoutPayTotals(p: JsonObject) {
    // The total shows payable_amount from the preview, not a sum computed from the items.
    Row(verticalAlignment = Alignment.Bottom) { Text(tr("total") + " ", fontSize = 12.sp, color = textSub); PriceText(p.s("payable_amount"), size = 18) }
    // The freight line appears only when the preview returns a non-empty freight string.
    if (p.s("freight").isNotEmpty()) Text(tr("freight") + " ¥" + p.s("freight"), fontSize = 11.sp, color = textSub)
}
