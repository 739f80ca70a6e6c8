/*
 * Sends the coupon-receive API request with a coupon_id body entry built from coupon, returning
 * the response for callers such as receiveAndRemove to check.
 */
package com.seldetix.app.feature.coupon

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.util.i
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal suspend fun receiveCoupon(app: App, coupon: JsonObject): ApiResponse<JsonElement> =
    app.net.api.couponReceive(body("coupon_id" to coupon.i("id")))
