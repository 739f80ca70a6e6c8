/*
 * Requests merchant packages from app.net.api, passing pairsToStringMap() with no pairs, and
 * returns the raw JSON response.
 */
package com.seldetix.app.feature.merchant

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.pairsToStringMap
import com.google.gson.JsonElement

suspend fun fetchMerchantPackages(app: App): ApiResponse<JsonElement> =
    app.net.api.merchantPackages(pairsToStringMap())
