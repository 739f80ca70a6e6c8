/*
 * Fetches merchant application info from the API and returns the raw JSON wrapped in ApiResponse.
 */
package com.seldetix.app.feature.merchant

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.queryParams
import com.google.gson.JsonElement

internal suspend fun loadMerchantApplyInfo(app: App): ApiResponse<JsonElement> =
    app.net.api.merchantApplyInfo(queryParams())
