/*
 * Shows the user's visited-goods history as a scrollable list of cards, followed by a block of
 * recommended goods. On first composition it loads the history, then the recommendations, and it
 * keeps both in remembered state. Pull-to-refresh reloads only the history. The toolbar action
 * asks the server to clear the history, and the list is emptied locally only once that request
 * succeeds. Tapping a card or a recommendation opens that goods' detail page.
 */
package com.seldetix.app.feature.history

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.GuessBlock
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.fmtDate
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/** Browsing history with pull-to-refresh, a clear action and a guess-you-like block. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    var list by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // Starts true so the empty placeholder stays hidden until the first load attempt has finished.
    var loading by remember { mutableStateOf(true) }
    var guess by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var refreshing by remember { mutableStateOf(false) }

    // Shared by the initial load and pull-to-refresh. If the request fails, the exception is
    // swallowed and the previous list is kept.
    suspend fun load() {
        try {
            val r = call { app.net.api.goodsVisits(q()) }
            list = r.objs
        } catch (_: Exception) {}
        // Runs whether the request succeeded or failed, so a failed first load still ends the
        // loading state and shows the empty placeholder.
        loading = false
    }
    // With a Unit key this runs once each time the screen enters composition. Recommendations are
    // fetched only after the history load returns.
    LaunchedEffect(Unit) {
        load()
        // A failed recommendation request leaves the list empty instead of crashing the effect.
        runCatching { guess = call { app.net.api.goodsList(q("page" to 1, "limit" to 12, "sort" to "new")) }.objs }
    }

    PageScaffold(tr("history"), onBack = { nav.popBackStack() }, actions = {
        IconButton(onClick = {
            scope.launch {
                // The local list is cleared only after the server call returns. On failure the
                // exception message is toasted, or an empty string if there is none.
                try { call { app.net.api.goodsVisitClear(body()) }; list = emptyList() } catch (e: Exception) { app.toast(e.message ?: "") }
            }
        }) { Icon(Icons.Default.DeleteSweep, null) }
    }) {
        // Sets refreshing before reloading and resets it afterwards. runCatching lets the reset
        // still run if load throws something it does not catch itself.
        PullToRefreshBox(refreshing, { scope.launch { refreshing = true; runCatching { load() }; refreshing = false } }) {
            // While the first load is still running and the list is empty, the else branch renders
            // a column holding only the recommendation block.
            if (list.isEmpty() && !loading) { EmptyBox(tr("no_history")) }
            else LazyColumn(Modifier.fillMaxSize().background(bgGray), contentPadding = PaddingValues(10.dp)) {
                items(list) { g ->
                    Row(Modifier.padding(bottom = 10.dp).clip(RoundedCornerShape(12.dp)).background(cardBg())
                        .clickable { nav.navigate(Nav.goodsDetail(g.i("goods_id"))) }.padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        NetImage(g.firstImg("images"), Modifier.size(84.dp), 8.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(g.s("name"), fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(6.dp)); PriceText(g.s("price"), size = 16)
                        }
                        // Shows the visit time, formatted by fmtDate, at the right edge of the
                        // card.
                        NumText(fmtDate(g.l("visit_time")), textSub, 10.sp)
                    }
                }
                // Added as the final lazy item, so the recommendations appear below all history
                // rows, and also when the history is empty but still loading.
                item { GuessBlock(guess) { nav.navigate(Nav.goodsDetail(it)) } }
            }
        }
    }
}
