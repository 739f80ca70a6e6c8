/*
 * Fetches the first page of twelve goods sorted by new and returns the raw API response for the
 * caller to unpack.
 */
package com.seldetix.app.feature.coupon

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.PageData
import com.seldetix.app.core.net.q
import com.google.gson.JsonElement

internal suspend fun loadCouponGoods(app: App): ApiResponse<PageData<JsonElement>> =
    app.net.api.goodsList(q("page" to 1, "limit" to 12, "sort" to "new"))
