/*
 * Wraps the AI vision request as a suspend function object, so a caller can start it without
 * holding the app, language store or image URL state.
 */
package com.seldetix.app.feature.search

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.google.gson.JsonElement

internal class AiVisionCall(
    private val app: App,
    private val langStore: LangStore,
    private val imageUrlState: MutableState<String>
) : suspend () -> ApiResponse<JsonElement> {
    /**
     * The image URL and language are read when invoked, not when constructed, so later state
     * changes are sent; the limit is fixed at 20.
     */
    override suspend operator fun invoke(): ApiResponse<JsonElement> =
        app.net.api.aiVision(body("image_url" to imageUrlState.value, "lang" to langStore.lang, "limit" to 20))
}
