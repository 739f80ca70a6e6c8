/*
 * Turns one picked gallery image into a callback that takes no arguments, for use as a click
 * handler. All context and chat state is captured when the object is built, and invoke passes it
 * on unchanged.
 */
package com.seldetix.app.feature.ai

// Closes the gallery sheet, then sends the picked image.
class GalleryImageSender(
  private val uri: android.net.Uri,
  private val showGallery: androidx.compose.runtime.MutableState<Boolean>,
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val context: android.content.Context,
  private val isUg: Boolean,
  private val app: com.seldetix.app.App,
  private val uploading: androidx.compose.runtime.MutableState<Boolean>,
  private val langStore: com.seldetix.app.core.i18n.LangStore,
  private val localIdSeq: java.util.concurrent.atomic.AtomicLong,
  private val msgs: androidx.compose.runtime.MutableState<List<AiMsg>>,
  private val listState: androidx.compose.foundation.lazy.LazyListState,
  private val streaming: androidx.compose.runtime.MutableState<Boolean>,
  private val gson: com.google.gson.Gson,
  private val db: com.seldetix.app.core.cache.AiMsgDao,
) : () -> Unit {
  /**
   * Each call closes the sheet and starts a new send for the same uri, so repeated calls send the
   * image again.
   */
  override fun invoke() {
    showGallery.value = false
    // The arguments go in the order sendImageUri's parameters expect, with the picked uri last.
    sendImageUri(scope, context, isUg, app, uploading, langStore, localIdSeq, msgs, listState, streaming, gson, db, uri)
  }
}
