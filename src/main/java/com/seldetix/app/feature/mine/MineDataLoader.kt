/*
 * Fetches setting items for "app" and "mine" through the app's network API, returning the raw JSON
 * response.
 */
package com.seldetix.app.feature.mine

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement

internal suspend fun loadMineData(app: App): ApiResponse<JsonElement> =
    app.net.api.settingItems("app", "mine")
