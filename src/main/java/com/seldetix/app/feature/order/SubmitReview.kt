package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/** Submits a review of one goods of an order: the one reviewCreate body every caller sends. */
internal suspend fun App.submitReview(
    orderId: Int,
    goodsId: Int,
    score: Int,
    content: String?,
): ApiResponse<JsonElement> = net.api.reviewCreate(
    body(
        "order_id" to orderId,
        "goods_id" to goodsId,
        "rating" to score,
        "content" to content
    )
)
