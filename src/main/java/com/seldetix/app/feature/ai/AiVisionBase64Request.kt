/*
 * Wraps one vision-endpoint call that uploads an inline image as a reusable suspend function value
 * returning raw JSON.
 */
package com.seldetix.app.feature.ai

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

class AiVisionBase64Request(
    private val app: App,
    private val imageB64: String,
    private val imageMime: String,
    private val prompt: String,
    private val langStore: LangStore,
) : suspend () -> ApiResponse<JsonElement> {
    /**
     * The language is read on each call, not at construction, so a retry sends whatever is current
     * then.
     */
    override suspend fun invoke(): ApiResponse<JsonElement> =
        app.net.api.aiVision(body(
            "image_base64" to imageB64,
            "mime" to imageMime,
            "prompt" to prompt,
            "lang" to langStore.lang,
        ))
}
