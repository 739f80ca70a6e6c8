package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement

/**
 * b is passed straight through as the body, and nothing is added here.
 */
internal suspend fun sendRichMessage(app: App, b: HashMap<String, Any>): ApiResponse<JsonElement> =
    app.net.api.chatSend(b)
