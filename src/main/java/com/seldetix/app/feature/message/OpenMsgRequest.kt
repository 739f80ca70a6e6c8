package com.seldetix.app.feature.message

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.util.i
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Marks one message read: its "id" goes as a one-element list under type.
 */
internal suspend fun requestMessageOpen(app: App, type: String, m: JsonObject): ApiResponse<JsonElement> {
    return app.net.api.messageRead(
        body("type" to type, "ids" to listOf(m.i("id")))
    )
}
