package com.seldetix.app.feature.profile

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

/** Stores the given URL as the user's avatar through `userUpdate`. */
internal suspend fun uploadAvatar(app: App, url: String): ApiResponse<JsonElement> =
    app.net.api.userUpdate(body("avatar" to url))
