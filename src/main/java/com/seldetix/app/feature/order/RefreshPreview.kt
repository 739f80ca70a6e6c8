package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.google.gson.JsonObject

private suspend fun refreshPreview(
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
    // Any exception, including cancellation, is swallowed, so loading always ends false and
    // preview keeps what loadPreview set.
    runCatching { loadPreview(app, buyMode, goodsId, skuId, couponId, buyNum, preview) }
    loading.value = false
}
