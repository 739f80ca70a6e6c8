package com.seldetix.app.feature.search

import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * CameraX takes a shot into a File. This callback hands the file's [Uri] back on
 * the main thread, or an error message.
 */
class ImageSaveCallback(
    private val file: File,
    private val scope: CoroutineScope,
    private val onError: (String) -> Unit,
    private val onSuccess: (Uri) -> Unit
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // Builds the Uri from the given file and ignores output. Running on Main lets onSuccess
        // touch UI whichever thread CameraX calls back on.
        scope.launch(Dispatchers.Main) { onSuccess(Uri.fromFile(file)) }
    }
    override fun onError(exc: ImageCaptureException) {
        // invoke calls the constructor's lambda, not this override. A null message falls back to
        // toString.
        scope.launch(Dispatchers.Main) { onError.invoke(exc.message ?: exc.toString()) }
    }
}
