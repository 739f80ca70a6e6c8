/*
 * Sends an order confirmation request whose body carries only the order's id field.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.util.i
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Returns the raw response, which confirmOrderAndReload runs inside call.
 */
internal suspend fun confirmOrderCall(app: App, o: JsonObject): ApiResponse<JsonElement> =
    app.net.api.orderConfirm(body("id" to o.i("id")))
