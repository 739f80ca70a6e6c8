/*
 * Collects scroll positions as list indices and shares its page, loading and goods states with
 * refreshShop, which resets the page to 1. Here the page is advanced instead, and loadGoods is
 * called with its final flag false.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

// Loads the next goods page once the last loaded item is reached.
internal class ShopScreenPageCollector(
    private val curTabState: MutableState<String>,
    private val hasMoreState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val goodsState: MutableState<List<JsonObject>>,
    private val pageState: MutableIntState,
    private val id: String,
    private val catIdState: MutableIntState,
    private val appliedKwState: MutableState<String>,
    private val app: App,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // With 20 goods loaded, index 19 or higher triggers a load, while loadingState and
        // hasMoreState block repeated fetches.
        if (curTabState.value == "goods" && hasMoreState.value && !loadingState.value && value >= goodsState.value.size - 1) {
            pageState.intValue = pageState.intValue + 1
            loadGoods(id, loadingState, pageState, catIdState, appliedKwState, app, goodsState, hasMoreState, false)
        }
    }
}
