/*
 * Reloads a shop from scratch: shop details first, then the goods list from page 1 with loadGoods'
 * final flag true, while refreshingState stays true for the whole run.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

internal suspend fun refreshShop(
    refreshingState: MutableState<Boolean>, app: App, id: String, appliedKwState: MutableState<String>,
    shopState: MutableState<JsonObject?>, hotListState: MutableState<List<JsonObject>>,
    categoriesState: MutableState<List<JsonObject>>, pageState: MutableIntState,
    loadingState: MutableState<Boolean>, catIdState: MutableIntState, goodsState: MutableState<List<JsonObject>>,
    hasMoreState: MutableState<Boolean>
) {
    // runCatching swallows any failure from either load, so refreshingState is reset to false
    // afterwards either way.
    refreshingState.value = true; runCatching {
        loadShop(app, id, appliedKwState, shopState, hotListState, categoriesState)
        pageState.intValue = 1
        loadGoods(id, loadingState, pageState, catIdState, appliedKwState, app, goodsState, hasMoreState, true)
    }
    refreshingState.value = false
}
