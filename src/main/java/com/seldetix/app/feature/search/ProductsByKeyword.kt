/*
 * Wraps a keyword goods search as a suspend function object that requests the first page with a
 * limit of 30, with every parameter sent as a string.
 */
package com.seldetix.app.feature.search

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.PageData
import com.google.gson.JsonElement

internal class ProductsByKeyword(
    private val app: App,
    private val localKeywordState: MutableState<String>
) : suspend () -> ApiResponse<PageData<JsonElement>> {
    override suspend operator fun invoke(): ApiResponse<PageData<JsonElement>> {
        // The keyword is read at invocation, so the request uses whatever keyword is set when it
        // runs, and an empty keyword is sent unchanged.
        val keyword = localKeywordState.value
        return app.net.api.goodsList(hashMapOf("keyword" to keyword, "page" to "1", "limit" to "30"))
    }
}
