/*
 * Handles a quick-text tap by putting the text into the input state and then calling sendText with
 * that state.
 */
package com.seldetix.app.feature.ai

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.cache.AiMsgDao
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

internal fun onQuickText(
    inputText: MutableState<String>,
    app: App,
    scope: CoroutineScope,
    streaming: MutableState<Boolean>,
    localIdSeq: AtomicLong,
    messages: MutableState<List<AiMsg>>,
    listState: LazyListState,
    gson: Gson,
    db: AiMsgDao,
    isUg: Boolean,
    langStore: LangStore,
    t: String
): Unit {
    // This overwrites whatever the user had typed, and it must run before sendText, so that the
    // call receives inputText already holding t.
    inputText.value = t
    sendText(app, scope, inputText, streaming, localIdSeq, messages, listState, gson, db, isUg, langStore)
}
