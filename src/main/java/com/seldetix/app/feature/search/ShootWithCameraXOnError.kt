/*
 * Forwards a CameraX capture exception's message to onError, with fixed fallback text when the
 * message is null.
 */
package com.seldetix.app.feature.search

import androidx.camera.core.ImageCaptureException

internal fun shootWithCameraXOnError(onError: (String) -> Unit, exc: ImageCaptureException) {
    onError(exc.message ?: "Capture failed")
}
