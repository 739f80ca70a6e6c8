/*
 * Uploads a chat image by passing a caller-built multipart part, the fixed string "chat" and the
 * current language to the app's network API.
 */
package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement
import okhttp3.MultipartBody

internal suspend fun uploadChatImageRequest(
    app: App,
    part: MultipartBody.Part,
    langStore: LangStore,
): ApiResponse<JsonElement> = app.net.api.uploadImage(part, "chat", langStore.lang)
