/*
 * Adapts the image upload to a suspend function of a coroutine scope by passing an ImageUploadCall
 * to the shared call helper, which turns its ApiResponse into a JsonElement.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.call
import com.google.gson.JsonElement
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody

internal class ImageUploadRequest(
    private val app: App,
    private val part: MultipartBody.Part,
    private val langStore: LangStore
) : suspend (CoroutineScope) -> JsonElement {
    /**
     * A new ImageUploadCall is built on each invocation, so the language is read afresh every
     * time.
     */
    override suspend operator fun invoke(scope: CoroutineScope): JsonElement =
        call(ImageUploadCall(app, part, langStore))
}
