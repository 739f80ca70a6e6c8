/*
 * Sends the selected category ids to the API and returns its raw response.
 */
package com.seldetix.app.feature.merchant

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/**
 * The Set keeps ids unique, and toList sends them in the set's iteration order.
 */
internal suspend fun saveMerchantCategories(app: App, selectedCats: Set<Int>): ApiResponse<JsonElement> =
    app.net.api.merchantSaveCategories(body("category_ids" to selectedCats.toList()))
