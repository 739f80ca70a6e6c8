/*
 * Builds a cancel request body from o's "id" entry and sends it through app.net.api.orderCancel,
 * either as a suspend function object that can be passed to call or as a plain suspend function.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.body
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement

// 取消订单请求
internal class CancelOrderCall(private val app: App, private val o: JsonObject) :
    suspend () -> com.seldetix.app.core.net.ApiResponse<com.google.gson.JsonElement> {
    override suspend fun invoke() = app.net.api.orderCancel(body("id" to o.i("id")))
}

internal suspend fun cancelOrderCall(app: App, o: JsonObject): ApiResponse<JsonElement> =
    app.net.api.orderCancel(body("id" to o.i("id")))
