package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.q
import com.google.gson.JsonElement

/** Loads one goods detail by its id. */
internal suspend fun loadGoodsDetail(app: App, gid: Int): ApiResponse<JsonElement> = app.net.api.goodsDetail(
  q("id" to gid),
)
