/*
 * Adapts chatRoomSendQuick to a two-argument callback. The chat room's shared state is captured in
 * the constructor, and each call passes it along with the two arguments it receives.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

/** Sends a tapped quick reply together with the message it belongs to. */
internal class QuickSendHandler(
    private val usedWelcome: MutableState<Set<Long>>,
    private val input: MutableState<String>,
    private val scope: CoroutineScope,
    private val localIdSeq: AtomicLong,
    private val pending: MutableState<List<JsonObject>>,
    private val listState: LazyListState,
    private val merchantId: String,
    private val goodsId: String,
    private val app: App,
    private val lastId: MutableState<Long>,
    private val langStore: LangStore,
    private val shopName: MutableState<String>,
    private val shopLogo: MutableState<String>,
    private val msgs: MutableState<List<JsonObject>>,
) : Function2<String, JsonObject, Unit> {

  /**
   * qs and msg are forwarded as they are. usedWelcome, input, pending, msgs and lastId are passed
   * as live state holders, so any change chatRoomSendQuick makes to them is seen by everyone
   * holding the same states.
   */
  override operator fun invoke(
    qs: String,
    msg: JsonObject,
  ) {
    chatRoomSendQuick(
      usedWelcome = usedWelcome,
      input = input,
      scope = scope,
      localIdSeq = localIdSeq,
      pending = pending,
      listState = listState,
      merchantId = merchantId,
      goodsId = goodsId,
      app = app,
      lastId = lastId,
      langStore = langStore,
      shopName = shopName,
      shopLogo = shopLogo,
      msgs = msgs,
      qs = qs,
      msg = msg,
    )
  }
}
