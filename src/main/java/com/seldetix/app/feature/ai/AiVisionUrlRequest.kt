/*
 * Same vision request as the base64 variant, but the server gets the image by URL and no MIME
 * field is sent.
 */
package com.seldetix.app.feature.ai

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

class AiVisionUrlRequest(
    private val app: App,
    private val mediaUrl: String,
    private val prompt: String,
    private val langStore: LangStore,
) : suspend () -> ApiResponse<JsonElement> {
    /**
     * Each invoke issues a new network call with the same fields.
     */
    override suspend fun invoke(): ApiResponse<JsonElement> =
        app.net.api.aiVision(body(
            "image_url" to mediaUrl,
            "prompt" to prompt,
            "lang" to langStore.lang,
        ))
}
