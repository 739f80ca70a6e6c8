/*
 * Renders each gallery thumbnail and hands its tap to a GalleryImageSender. The grid calls invoke
 * with an index into items. The sender gets the same MutableState holders for gallery visibility,
 * upload progress, message list and streaming, so the chat screen sees its changes directly. All
 * cells share these holders.
 */
package com.seldetix.app.feature.ai

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.seldetix.app.App
import com.seldetix.app.core.cache.AiMsgDao
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

// One cell of the gallery grid; tapping a photo sends it to the assistant.
class GalleryItem(
    private val items: List<Uri>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val app: App,
    private val langStore: LangStore,
    private val localIdSeq: AtomicLong,
    private val listState: LazyListState,
    private val isUg: Boolean,
    private val gson: Gson,
    private val db: AiMsgDao,
    private val showGallery: MutableState<Boolean>,
    private val uploading: MutableState<Boolean>,
    private val msgs: MutableState<List<AiMsg>>,
    private val streaming: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // index must lie within items, or the lookup throws.
        val uri = items[index]
        // Keyed on the uri and the collaborators, so each cell keeps one sender across
        // recompositions and only rebuilds it when a key changes. The MutableState holders are not
        // keys.
        val onClick = remember(coroutineScope, context, app, langStore, localIdSeq, listState,
            isUg, gson, db, uri) {
            GalleryImageSender(
                uri, showGallery, coroutineScope, context, isUg, app, uploading, langStore,
                localIdSeq, msgs, listState, streaming, gson, db,
            )
        }
        // Aspect ratio 1 with Crop fills a square cell, and the grey background shows until the
        // image draws or if it fails.
        AsyncImage(model = uri, contentDescription = null,
            modifier = Modifier.aspectRatio(1f).padding(1.dp).background(Color(0xFFF2F3F5)).clickable { onClick() },
            contentScale = ContentScale.Crop)
    }
}
