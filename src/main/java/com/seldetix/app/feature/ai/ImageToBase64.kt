package com.seldetix.app.feature.ai

import android.content.Context
import android.net.Uri
import android.util.Base64
import kotlinx.coroutines.CoroutineScope

// Reads the image and encodes it; any failure yields an empty string.
class ImageToBase64(
    private val context: Context,
    private val uri: Uri,
) : suspend (CoroutineScope) -> String {
    /**
     * The whole file is read into memory; NO_WRAP output has no line breaks and is about 4/3 the
     * byte size.
     */
    override suspend fun invoke(scope: CoroutineScope): String = runCatching {
        context.contentResolver.openInputStream(uri)?.use { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) } ?: ""
    }.getOrNull() ?: ""
}
