/*
 * Passes a caller-built request body to the app network API's addressCreate call.
 */
package com.seldetix.app.feature.address

import com.seldetix.app.App
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement

suspend fun createAddress(app: App, body: Map<String, Any>): ApiResponse<JsonElement> =
    app.net.api.addressCreate(body)
