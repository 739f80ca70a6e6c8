package com.seldetix.app.feature.chat

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiResponse
import com.google.gson.JsonElement
import okhttp3.MultipartBody

// 录音结束后经图片上传接口（"chat" 场景）上传文件
internal suspend fun uploadChatImage(app: App, part: MultipartBody.Part, langStore: LangStore): ApiResponse<JsonElement> =
    app.net.api.uploadImage(part, "chat", langStore.lang)
