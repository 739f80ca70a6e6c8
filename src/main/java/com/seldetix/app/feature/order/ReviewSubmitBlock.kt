package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.util.i
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Submits a review for one order item; the same text is sent for both content languages. */
internal suspend fun App.submitReview(
    ri: JsonObject,
    score: Int,
    content: String,
): ApiResponse<JsonElement> = net.api.reviewCreate(
    body(
        "goods_id" to ri.i("goods_id"),
        "score" to score,
        "content_zh" to content,
        "content_ug" to content
    )
)
