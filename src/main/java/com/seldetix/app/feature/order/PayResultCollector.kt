/*
 * Turns integer payment result codes into toasts, closing the sheet and reloading order id only on
 * success.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.google.gson.JsonObject

// 支付结果收集：0 成功并刷新订单，-2 取消，其余为失败
internal class PayResultCollector(
    private val app: App,
    private val paying: androidx.compose.runtime.MutableState<Boolean>,
    private val payShow: androidx.compose.runtime.MutableState<Boolean>,
    private val id: String,
    private val order: androidx.compose.runtime.MutableState<JsonObject?>,
    private val items: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val failed: androidx.compose.runtime.MutableState<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Results that arrive while paying is false are dropped, and clearing it first makes
        // repeated emits no-ops.
        if (!paying.value) return
        paying.value = false
        when (value) {
            // Only code 0 hides payShow, and -2 or any other code leaves it showing.
            0 -> { app.toast(tt("pay_ok")); payShow.value = false; load(app, id, order, items, failed) }
            -2 -> app.toast(tt("cancel"))
            else -> app.toast(tt("pay_fail"))
        }
    }
}
