/*
 * Shows the AI chat message list, taking the height left over in its parent column. Each message
 * is drawn by a card chosen by its type string. Card callbacks pass the shared states to helper
 * functions: the message list, input, streaming flag, menu flag and preview URL. The screen that
 * owns those states therefore sees every change made from inside a card. Messages whose type is
 * not matched draw nothing.
 */
package com.seldetix.app.feature.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.cache.AiMsgDao
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.bgGray
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds only references. Each MutableState is read or written when a card callback runs, not when
 * this object is built, so the caller keeps ownership of the chat state.
 */
class AiChatContent(
  private val columnScope: ColumnScope,
  private val listState: LazyListState,
  private val isUg: Boolean,
  private val app: App,
  private val localIdSeq: AtomicLong,
  private val scope: CoroutineScope,
  private val gson: Gson,
  private val db: AiMsgDao,
  private val langStore: LangStore,
  private val nav: NavHostController,
  private val msgs: MutableState<List<AiMsg>>,
  private val previewUrl: MutableState<String?>,
  private val input: MutableState<String>,
  private val streaming: MutableState<Boolean>,
  private val showMenu: MutableState<Boolean>,
) {
  /**
   * Calling the object itself emits the UI, so one instance can be used like a composable function
   * inside the parent column's content.
   */
  @Composable
  operator fun invoke() {
    // Modifier.weight is only available on a ColumnScope, so the stored scope must belong to the
    // Column this is placed in. With weight 1f the list gets the height left after its fixed-size
    // siblings.
    Box(
      modifier = with(columnScope) { Modifier.weight(1f) },
      contentAlignment = Alignment.TopStart,
    ) {
      // The padding sets a 12dp margin on every side of the scrolled content, and each card is
      // 10dp from the next. The supplied listState lets the helpers scroll the list.
      LazyColumn(
        modifier = Modifier.fillMaxSize().background(bgGray),
        state = listState,
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        // The ids work as stable keys, so they must be unique in msgs; Compose rejects duplicate
        // keys. The remember keys leave out the MutableState holders, which are read when the
        // lambda runs. The quiz lambda is keyed on m, so each quiz message keeps its own callback.
        items(
          items = msgs.value,
          key = { it.id },
        ) { m ->
          when (m.type) {
            "welcome" -> AiWelcomeCard(
              text = m.content,
              isUg = isUg,
              onSend = remember(app, localIdSeq, scope, listState, gson, db, langStore, isUg) {
                { t: String -> onQuickText(input, app, scope, streaming, localIdSeq, msgs, listState, gson, db, isUg, langStore, t) }
              },
              onToggleMenu = remember { { openMenu(showMenu) } },
            )
            "action" -> AiActionCard(m = m, isUg = isUg, onNavigate = remember(nav) { { r: String -> openRoute(nav, r) } })
            "text" -> AiTextBubble(m = m, isUser = m.role == "user", isUg = isUg, profile = app.profile)
            "loading" -> AiLoadingRow()
            "recommend" -> AiRecommendCard(
              m = m,
              isUg = isUg,
              onOpenProduct = remember(nav) { { id: Int -> openGoodsDetail(nav, id) } },
              onDispatch = remember(isUg, nav) { { kw: String, all: Boolean, img: String -> openGoodsList(isUg, nav, kw, all, img) } },
            )
            "quiz" -> AiQuizCard(
              m = m,
              isUg = isUg,
              onAnswer = remember(m, localIdSeq, scope, listState, app, isUg, gson, db, langStore) {
                { q: String, o: String -> onQuizAnswer(m, scope, streaming, localIdSeq, msgs, listState, isUg, app, gson, db, langStore, q, o) }
              },
            )
            "image" -> AiImageBubble(
              m = m,
              isUser = m.role == "user",
              onPreview = remember { PreviewUrlSetter(previewUrl) },
              base = app.profile,
            )
          }
        }
      }
    }
  }
}
