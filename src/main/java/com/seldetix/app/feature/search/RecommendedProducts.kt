/*
 * Wraps the recommended goods request as a suspend function object that asks for the first page
 * with a limit of 30 and the recommend flag set, with all values sent as strings.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.PageData
import com.google.gson.JsonElement

internal class RecommendedProducts(
    private val app: App
) : suspend () -> ApiResponse<PageData<JsonElement>> {
    override suspend operator fun invoke(): ApiResponse<PageData<JsonElement>> =
        app.net.api.goodsList(hashMapOf("page" to "1", "limit" to "30", "recommend" to "1"))
}
