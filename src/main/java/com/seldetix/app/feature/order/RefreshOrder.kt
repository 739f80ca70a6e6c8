package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

/** 刷新订单，加载失败时忽略异常 */
suspend fun refreshOrder(
    refreshing: MutableState<Boolean>, app: App, id: String,
    order: MutableState<JsonObject?>, items: MutableState<List<JsonObject>>,
    failed: MutableState<Boolean>
) {
    refreshing.value = true
    // Any exception from load is swallowed here, so refreshing is always cleared afterwards.
    runCatching { load(app, id, order, items, failed) }
    refreshing.value = false
}
