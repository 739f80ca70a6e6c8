/*
 * Places an order from the checkout screen's state and prepares the payment step. The request map
 * always carries the address, remark and coupon; goods, SKU and quantity are added only in
 * direct-buy mode. After the order call, the cart is marked dirty, the payable amount and order
 * ids are filled, and payment methods are loaded with a default picked. The submitting flag spans
 * the whole run, and any caught exception becomes a toast.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.seldetix.app.core.util.toObjs
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.q
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** 提交下单并弹支付方式。 */
internal suspend fun submitCheckout(
    app: App,
    submitting: MutableState<Boolean>,
    buyMode: Boolean,
    goodsId: String,
    skuId: Int,
    chosenAddr: MutableState<JsonObject?>,
    remark: MutableState<String>,
    couponId: MutableIntState,
    buyNum: MutableIntState,
    p: JsonObject,
    payAmount: MutableState<String>,
    methods: MutableState<List<JsonObject>>,
    payMethod: MutableState<String>,
    payOrders: MutableState<List<Int>>,
) {
    submitting.value = true
    try {
        val m = HashMap<String, Any?>()
        // A null chosen address throws here, so no order is sent and the catch shows a toast.
        m["address_id"] = chosenAddr.value!!.i("id")
        m["remark"] = remark.value
        m["coupon_id"] = couponId.intValue
        if (buyMode) {
            // A goodsId that is not numeric is sent as 0.
            m["goods_id"] = goodsId.toIntOrNull() ?: 0
            m["sku_id"] = skuId
            m["num"] = buyNum.intValue

        }
        val res = call(placeOrderRequest(app, m))
        // 下单后置脏购物车并刷新角标
        app.cartDirty += 1
        app.refreshBadges()
        // If reading order_ids throws, ids is empty; entries that are not primitives are dropped.
        val ids = runCatching {
            res.arr("order_ids").mapNotNull { (it as? JsonPrimitive)?.asInt }
        }.getOrNull() ?: emptyList()
        val pay = res.s("payable_amount")
        // An empty server amount falls back to the amount in p.
        payAmount.value = if (pay.isNotEmpty()) pay else p.s("payable_amount")
        // 加载支付方式，默认勾选
        runCatching { methods.value = call(loadMethodsRequest(app)).toObjs() }
        // Uses the method with is_default 1, else the first method, else "wechat" when the list is
        // empty.
        payMethod.value = methods.value.firstOrNull { it.i("is_default") == 1 }?.s("code")
            ?: methods.value.firstOrNull()?.s("code")
            ?: "wechat"
        payOrders.value = ids

    } catch (e: Exception) {
        app.toast(e.message ?: "")
    }
    // Runs after the catch, so the flag resets on success and on a caught exception alike.
    submitting.value = false
}

private fun placeOrderRequest(app: App, m: HashMap<String, Any?>): suspend () -> ApiResponse<JsonElement> = { app.net.api.orderCreate(m) }
private fun loadMethodsRequest(app: App): suspend () -> ApiResponse<List<JsonElement>> = { app.net.api.paymentMethods(q()) }
