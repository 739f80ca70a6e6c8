/*
 * Fetches site configuration through the app's network API as raw JSON, sending a map built by
 * calling pairsToStringMap with no pairs.
 */
package com.seldetix.app.feature.mine

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.pairsToStringMap
import com.google.gson.JsonElement

internal suspend fun loadSiteConfig(app: App): ApiResponse<JsonElement> =
    app.net.api.siteConfig(pairsToStringMap())
