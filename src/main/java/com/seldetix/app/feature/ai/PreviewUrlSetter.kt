package com.seldetix.app.feature.ai

import androidx.compose.runtime.MutableState

/**
 * Helper class to set the preview URL state
 */
internal class PreviewUrlSetter(
    private val previewUrl: MutableState<String?>
) : (String) -> Unit {
    /**
     * Each call overwrites the state, recomposing whatever reads previewUrl.
     */
    override fun invoke(url: String) {
        previewUrl.value = url
    }
}
