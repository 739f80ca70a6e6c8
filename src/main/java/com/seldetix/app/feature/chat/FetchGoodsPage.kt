package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.PageData
import com.seldetix.app.core.net.q
import com.google.gson.JsonElement

// 拉取店铺商品列表（商品选择面板用）
internal suspend fun fetchGoodsPage(app: App, merchantId: String): ApiResponse<PageData<JsonElement>> =
    app.net.api.goodsList(q("merchant_id" to merchantId, "limit" to 30))
