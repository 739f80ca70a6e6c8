/*
 * Starts payment of one order and keeps the payment dialog state in step with it. paying is set
 * before the request and cleared on every failure. For WeChat it stays set once the app is
 * launched, waiting for the WeChat callback. Other methods count as paid at once and reload the
 * order through load.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.wx.WeChatHelper
import com.google.gson.JsonObject

private suspend fun payOrder(app: App, oid: Int, payMethod: MutableState<String>): ApiResponse<JsonElement> =
    app.net.api.paymentPay(body("order_id" to oid, "method" to payMethod.value, "channel" to "app"))

suspend fun payOrder(
    app: App, paying: MutableState<Boolean>, o: JsonObject, payMethod: MutableState<String>,
    payShow: MutableState<Boolean>, id: String, order: MutableState<JsonObject?>,
    items: MutableState<List<JsonObject>>, failed: MutableState<Boolean>
) {
    paying.value = true
    try {
        val resp: JsonElement = call {
            app.net.api.paymentPay(body(
                "order_id" to o.i("id"),
                "method" to payMethod.value,
                "channel" to "app"
            ))
        }
        if (payMethod.value == "wechat") {
            val pp = resp.obj("pay_params")
            // When WeChatHelper is not configured, the toast reports that instead of a plain
            // failure.
            if (!WeChatHelper.pay(pp ?: JsonObject())) { paying.value = false; app.toast(tt(if (WeChatHelper.configured) "pay_fail" else "wx_login_unready")); return }
            // 已唤起微信支付，关闭支付弹窗（paying 保持，等待微信回调）
            payShow.value = false
        } else {
            // Non-WeChat methods need no handoff to another app, so success shows at once and the
            // order and its items are reloaded.
            paying.value = false; app.toast(tt("pay_ok")); payShow.value = false; load(app, id, order, items, failed)
        }
    } catch (e: Exception) { paying.value = false; app.toast(e.message.orEmpty()) }
}
