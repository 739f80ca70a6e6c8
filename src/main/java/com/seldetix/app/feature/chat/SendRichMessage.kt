package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement

/**
 * body is passed straight through, and nothing is added here.
 */
internal suspend fun sendRichMessage(app: App, body: HashMap<String, Any>): ApiResponse<JsonElement> =
    app.net.api.chatSend(body)
