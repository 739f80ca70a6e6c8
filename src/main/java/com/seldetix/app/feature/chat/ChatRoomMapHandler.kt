/*
 * Wraps onChatRoomMap as a callable object that takes a grants map. The chat room's shared state
 * and settings are captured once in the constructor. Each call forwards them unchanged, together
 * with the grants map.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function1 lets an instance be passed wherever a (Map<String, Any?>) -> Unit lambda
 * is expected.
 */
internal class ChatRoomMapHandler(
  private val isUg: Boolean,
  private val app: App,
  private val scope: CoroutineScope,
  private val localIdSeq: AtomicLong,
  private val pending: MutableState<List<JsonObject>>,
  private val listState: LazyListState,
  private val merchantId: String,
  private val goodsId: String,
  private val input: MutableState<String>,
  private val langStore: LangStore,
  private val shopName: MutableState<String>,
  private val shopLogo: MutableState<String>,
  private val msgs: MutableState<List<JsonObject>>,
  private val lastId: MutableState<Long>,
) : Function1<Map<String, Any?>, Unit> {
  /**
   * The String-keyed map goes to onChatRoomMap untouched, and nothing is returned to the caller.
   */
  override operator fun invoke(grants: Map<String, Any?>) {
    onChatRoomMap(
      isUg = isUg,
      app = app,
      scope = scope,
      localIdSeq = localIdSeq,
      pending = pending,
      listState = listState,
      merchantId = merchantId,
      goodsId = goodsId,
      input = input,
      langStore = langStore,
      shopName = shopName,
      shopLogo = shopLogo,
      msgs = msgs,
      grants = grants,
      lastId = lastId,
    )
  }
}
