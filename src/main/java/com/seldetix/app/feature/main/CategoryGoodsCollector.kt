/*
 * Pages one category's goods into a shared Compose list, acting as a collector of scrolled row
 * indices. Each emit is checked against the loading, has-more and list-size state. When it passes,
 * the next page of 20 is fetched and appended, and the page counter advances.
 */
package com.seldetix.app.feature.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.PageData
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.getObjs
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

class CategoryGoodsCollector(
    private val loadingState: MutableState<Boolean>,
    private val hasMoreState: MutableState<Boolean>,
    private val listState: MutableState<List<JsonObject>>,
    private val app: App,
    private val categoryId: Int,
    private val pageNumState: MutableIntState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Only load the next page when idle, more pages exist and the emitted row index (two goods a
        // row) reaches the end
        if (loadingState.value || !hasMoreState.value || value < (listState.value.size + 1) / 2) return
        loadingState.value = true
        try {
            val d: PageData<JsonElement> = call {
                app.net.api.goodsList(
                    q(
                        "category_id" to categoryId,
                        "page" to pageNumState.intValue,
                        "limit" to 20
                    )
                )
            }
            listState.value = listState.value + getObjs(d)
            // A page shorter than 20 ends paging, so a full final page costs one more empty
            // request.
            hasMoreState.value = d.list.size >= 20
            // The page advances only after a successful call, so after a caught failure the next
            // qualifying emit retries the same page.
            pageNumState.intValue = pageNumState.intValue + 1
        } catch (_: Exception) {
        }
        loadingState.value = false
    }
}
