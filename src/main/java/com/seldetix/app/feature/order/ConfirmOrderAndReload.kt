/*
 * Confirms an order, shows a success toast, then reloads its detail into the given states;
 * exceptions are shown as toasts instead.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.google.gson.JsonObject

/** 确认订单，提示成功后重新加载；出错时提示错误信息。 */
internal suspend fun confirmOrderAndReload(
    app: App,
    o: JsonObject,
    id: String,
    order: MutableState<JsonObject?>,
    items: MutableState<List<JsonObject>>,
    failed: MutableState<Boolean>,
) {
    try {
        call { confirmOrderCall(app, o) }
        // Only reached if confirming did not throw, so a later reload failure toasts after this
        // one.
        app.toast(tt("confirm_ok"))
        load(app, id, order, items, failed)
    } catch (e: Exception) { app.toast(e.message ?: "") }
}
