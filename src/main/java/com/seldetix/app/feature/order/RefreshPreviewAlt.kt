/*
 * Passes every argument unchanged and in the same order to refreshPreview and returns its result,
 * adding no logic of its own.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.google.gson.JsonObject

private suspend fun refreshPreviewAlt(
    loading: MutableState<Boolean>,
    app: App,
    buyMode: Boolean,
    goodsId: String,
    skuId: Int,
    couponId: MutableIntState,
    buyNum: MutableIntState,
    preview: MutableState<JsonObject?>
) = refreshPreview(loading, app, buyMode, goodsId, skuId, couponId, buyNum, preview)
