/*
 * Cancels an order, then reloads its detail into the given states; if any step throws, the
 * exception's message is shown as a toast.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.google.gson.JsonObject

/** 取消订单并重新加载；出错时提示错误信息。 */
internal suspend fun cancelOrderAndReload(
    app: App,
    o: JsonObject,
    id: String,
    order: MutableState<JsonObject?>,
    items: MutableState<List<JsonObject>>,
    failed: MutableState<Boolean>,
) {
    try {
        call { cancelOrderCall(app, o) }
        // Skipped if cancelling throws; a reload failure is caught below too.
        load(app, id, order, items, failed)
    } catch (e: Exception) { app.toast(e.message ?: "") }
}
