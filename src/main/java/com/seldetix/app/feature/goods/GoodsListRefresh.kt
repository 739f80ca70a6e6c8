/*
 * Handles a pull-to-refresh: it raises the refreshing flag, reruns load with the current category
 * and keyword, and then lowers the flag.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject

internal suspend fun refreshGoods(
    refreshing: MutableState<Boolean>, isVisionMode: Boolean, loading: MutableState<Boolean>,
    failed: MutableState<Boolean>, app: App, imageUrl: String, langStore: LangStore,
    list: MutableState<List<JsonObject>>, hasMore: MutableState<Boolean>, categoryId: String,
    appliedKw: MutableState<String>,
) {
    // The flag is set before load is awaited, so the indicator stays up for the whole suspended
    // call.
    refreshing.value = true
    // Load errors are swallowed; the refresh indicator is cleared either way
    runCatching {
        load(isVisionMode, loading, failed, app, imageUrl, langStore, list, hasMore, categoryId, appliedKw)
    }
    refreshing.value = false
}
