package com.seldetix.app.feature.message

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/**
 * Sends "all" instead of an id list, covering every message of type t.
 */
internal suspend fun requestReadAll(app: App, t: String): ApiResponse<JsonElement> {
    return app.net.api.messageRead(
        body("type" to t, "ids" to "all")
    )
}
