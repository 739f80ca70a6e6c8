package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/**
 * Requests payment for a single order with the currently selected method; the channel is always
 * "app".
 */
private suspend fun payOrder(app: App, oid: Int, payMethod: MutableState<String>): ApiResponse<JsonElement> =
    app.net.api.paymentPay(body("order_id" to oid, "method" to payMethod.value, "channel" to "app"))
