/*
 * Sends the cancel request for order o, toasts success, then reloads order id into the caller's
 * order, items and failed states.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.google.gson.JsonObject

// 取消订单：成功后提示并刷新订单，失败时提示错误信息
internal class CancelOrderAction(
    private val app: App,
    private val o: JsonObject,
    private val id: String,
    private val order: androidx.compose.runtime.MutableState<JsonObject?>,
    private val items: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val failed: androidx.compose.runtime.MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            call(CancelOrderCall(app, o))
            app.toast(tt("cancel_ok"))
            // This line is reached only when call returns without throwing, and a throw from this
            // step or the cancel request lands in the catch.
            load(app, id, order, items, failed)
        } catch (e: Exception) {
            app.toast(e.message ?: "")
        }
    }
}
