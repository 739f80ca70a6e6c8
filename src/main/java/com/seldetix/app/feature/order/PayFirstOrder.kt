/*
 * Requests payment of one order with the currently selected method and the fixed "app" channel,
 * and returns the API response without passing it through call.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

internal suspend fun payFirstOrder(
    app: App,
    first: Int?,
    payMethod: MutableState<String>
): ApiResponse<JsonElement> =
    app.net.api.paymentPay(body("order_id" to first, "method" to payMethod.value, "channel" to "app"))
