package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.i
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Only the "id" field of goods is read, and it becomes the "id" query parameter.
 */
internal suspend fun fetchGoodsDetail(app: App, goods: JsonObject): ApiResponse<JsonElement> =
    app.net.api.goodsDetail(q("id" to goods.i("id")))
