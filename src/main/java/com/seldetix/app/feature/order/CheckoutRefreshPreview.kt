/*
 * Reloads the checkout preview through loadPreview and raises the loading flag for the whole call.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

internal suspend fun refreshPreview(
    loading: MutableState<Boolean>,
    app: App,
    buyMode: Boolean,
    goodsId: String,
    skuId: Int,
    couponId: MutableIntState,
    buyNum: MutableIntState,
    preview: MutableState<JsonObject?>
) {
    loading.value = true
    // Any Exception from loadPreview is dropped, which leaves preview as loadPreview last set it.
    // Loading is cleared either way.
    try {
        loadPreview(app, buyMode, goodsId, skuId, couponId, buyNum, preview)
    } catch (_: Exception) {}
    loading.value = false
}
