/*
 * Loads recent image URIs into the gallery state, then opens the gallery and closes the plus menu
 * and emoji panel.
 */
package com.seldetix.app.feature.ai

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.seldetix.app.feature.search.recentImageUris
import kotlinx.coroutines.CoroutineScope

class PermissionGrantedAction(
    private val context: Context,
    private val galleryItems: MutableState<List<Uri>>,
    private val showGallery: MutableState<Boolean>,
    private val showPlusMenu: MutableState<Boolean>,
    private val showEmoji: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The list is set before the gallery is shown, so the gallery never opens empty of loaded
        // items. The other two panels are closed so only the gallery stays open.
        galleryItems.value = scope.recentImageUris(context); showGallery.value = true; showPlusMenu.value = false; showEmoji.value = false
    }
}
