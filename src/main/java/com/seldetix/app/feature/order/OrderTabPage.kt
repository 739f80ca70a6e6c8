/*
 * Builds the content of each page of an order pager. Each page index maps to a status key from
 * tabs, and all per-status state (items, loading flag, page number, has-more flag) lives in shared
 * snapshot maps keyed by that status, so refreshTab and orderListItem read and write the same
 * entries. A first visit to an empty tab loads page 1, scrolling near the end appends the next
 * page, and pull-to-refresh hands off to refreshTab. A present loading entry blocks a second fetch
 * for the same status.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.GuessBlock
import com.seldetix.app.core.ui.LoadFooter
import com.seldetix.app.core.ui.textSub
import com.google.gson.JsonObject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Page content for one order tab: the order list with paging, pull-to-refresh and the guess block. */
internal fun orderTabPage(
    tabs: List<Pair<String, String>>,
    lists: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<JsonObject>>,
    loadings: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    app: com.seldetix.app.App,
    scope: kotlinx.coroutines.CoroutineScope,
    pages: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Int>,
    hasMores: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    refreshing: MutableState<Boolean>,
    nav: androidx.navigation.NavHostController,
    guess: MutableState<List<JsonObject>>,
): @Composable PagerScope.(Int) -> Unit {
  return PagerScope@{ page ->
    val status = tabs[page].first
    val list = lists[status].orEmpty()
    val isLoading = loadings[status] == true
    LaunchedEffect(page) {
      // Reads the maps rather than the captured list, so a tab already filled or still loading is
      // skipped when the effect reruns for a new page index.
      if (lists[status].isNullOrEmpty() && loadings[status] != true) {
        loadings[status] = true
        runCatching {
          val d = app.repo.orderList(status = status, page = 1)
          val data = d["list"]?.asJsonArray?.map { it.asJsonObject }.orEmpty()
          lists[status] = data
          // A full page of 10 means more may follow: 10 items gives true, 7 gives false.
          hasMores[status] = data.size >= 10
          pages[status] = 1
        }.onFailure { if (it !is CancellationException) app.toast(it.message ?: "") }
        // The flag is cleared outside runCatching, so a failed request still unblocks later loads.
        // The list is then left as it was, the error is shown, and an empty tab shows the
        // "no_order" text.
        loadings.remove(status)
      }
    }
    val isRefreshing = refreshing.value
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { scope.launch { refreshTab(refreshing, status, loadings, pages, lists, hasMores, app) } },
    ) {
      // While page 1 is loading, the list is empty but isLoading is true, so the LazyColumn shows
      // only its footer in the loading state.
      if (list.isEmpty() && !isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          Text(tr("no_order"), fontSize = 13.sp, color = textSub)
        }
      } else {
        val glist = rememberLazyListState()
        // pagination within this tab
        LaunchedEffect(glist) {
          // Emits the last visible index and the total count whenever the layout changes. The
          // total includes the footer item, so with 10 orders the total is 11 and a load starts
          // once index 9 is visible.
          snapshotFlow { glist.layoutInfo.visibleItemsInfo.lastOrNull()?.index to glist.layoutInfo.totalItemsCount }
              .collect { (last, total) ->
                if (last != null && total > 0 && last >= total - 2 && hasMores[status] == true &&
                    loadings[status] != true) {
                  loadings[status] = true
                  // Requests the stored page plus one, so the first append asks for page 2.
                  val p = (pages[status] ?: 1) + 1
                  // Unlike the first load, a failure here shows no toast. pages is not advanced,
                  // so the next trigger requests the same page again.
                  runCatching {
                    val more =
                        app.repo.orderList(status = status, page = p)["list"]?.asJsonArray?.map { it.asJsonObject }
                            .orEmpty()
                    // Appends to the map's current value, not the captured list, because the
                    // collector keeps running across recompositions.
                    lists[status] = lists[status].orEmpty() + more
                    hasMores[status] = more.size >= 10
                    pages[status] = p
                  }
                  // Clearing the flag lets the next scroll emission start another page.
                  loadings.remove(status)
                }
              }
        }
        LazyColumn(Modifier.fillMaxSize(), glist, contentPadding = PaddingValues(vertical = 8.dp)) {
          items(list.size) { orderListItem(it, list, nav, scope, app, status, loadings, pages, lists, hasMores) }
          // The footer and the guess block form one trailing item, which is why totalItemsCount is
          // one more than the order count.
          item {
            LoadFooter(isLoading, hasMores[status] == true)
            GuessBlock(guess.value) { id -> nav.navigate(Nav.goodsDetail(id)) }
          }
        }
      }
    }
  }
}

/** app.repo.orderList: one page (10) of orders as the raw {total, page, limit, list} object. */
private val App.repo get() = this
/**
 * An empty status is sent as null instead of an empty string. The call result goes through
 * gson.toJsonTree to give the JsonObject that callers read "list" from.
 */
private suspend fun App.orderList(status: String, page: Int): JsonObject =
    gson.toJsonTree(call { net.api.orderList(q("page" to page, "limit" to 10, "status" to status.ifEmpty { null })) }).asJsonObject
