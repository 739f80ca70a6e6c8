/*
 * Wraps the image upload request as a suspend function object that holds the multipart part; each
 * invocation sends that part with the fixed "chat" argument and the current language.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement
import okhttp3.MultipartBody

internal class ImageUploadCall(
    private val app: App,
    private val part: MultipartBody.Part,
    private val langStore: LangStore
) : suspend () -> ApiResponse<JsonElement> {
    override suspend operator fun invoke(): ApiResponse<JsonElement> =
        app.net.api.uploadImage(part, "chat", langStore.lang)
}
