package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.PageData
import com.seldetix.app.core.net.q
import com.google.gson.JsonElement

// 拉取订单列表（订单选择面板用）
internal suspend fun fetchOrderPage(app: App): ApiResponse<PageData<JsonElement>> =
    app.net.api.orderList(q("limit" to 30))
