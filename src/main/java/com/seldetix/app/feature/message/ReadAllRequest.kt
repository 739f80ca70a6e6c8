package com.seldetix.app.feature.message

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/**
 * Sends "all" instead of an id list, covering every message of the type.
 */
internal suspend fun requestReadAll(app: App, type: String): ApiResponse<JsonElement> {
    return app.net.api.messageRead(
        body("type" to type, "ids" to "all")
    )
}
