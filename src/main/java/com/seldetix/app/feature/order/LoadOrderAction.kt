/*
 * Wraps load in a callable object, so refreshing order id can be passed as an invokable, and the
 * results land in the caller's order, items and failed states.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.google.gson.JsonObject

// 刷新订单
private class LoadOrderAction(
    private val app: App,
    private val id: String,
    private val order: androidx.compose.runtime.MutableState<JsonObject?>,
    private val items: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val failed: androidx.compose.runtime.MutableState<Boolean>
) {
    suspend operator fun invoke() {
        load(app, id, order, items, failed)
    }
}
