/*
 * Runs a requested poster save once, writing the image on the IO dispatcher and showing the
 * outcome in a long toast on the main thread.
 */
package com.seldetix.app.feature.goods

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.seldetix.app.core.i18n.tt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun savePoster(
    context: Context,
    doSavePoster: MutableState<Boolean>,
    savingPoster: MutableState<Boolean>,
    posterUrl: String
) {
    // Clearing the request flag before suspending stops a repeated call from starting a second
    // save.
    if (!doSavePoster.value) return
    doSavePoster.value = false
    savingPoster.value = true
    // Empty result means success, otherwise it holds the error description
    val msg = withContext(Dispatchers.IO) { saveImageToGallery(context, posterUrl) }
    // Saving ends before the toast, for success and error alike.
    savingPoster.value = false
    withContext(Dispatchers.Main) {
        Toast.makeText(
            context,
            if (msg.isEmpty()) tt("poster_saved") else tt("poster_save_fail") + msg,
            Toast.LENGTH_LONG
        ).show()
    }
}
