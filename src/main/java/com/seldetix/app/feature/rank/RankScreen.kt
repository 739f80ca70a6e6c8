/*
 * Shows a ranked user list that is fetched once when the screen opens and again on
 * pull-to-refresh. A local load function asks the rank endpoint for page 1 with up to 50 entries.
 * It stores the parsed objects in list and clears loading, and the UI recomposes from those
 * states. With at least three entries, the first three fill a podium row built from PodiumItem,
 * and the rest fill a lazy list whose rank numbers are offset by the skipped count.
 */
package com.seldetix.app.feature.rank

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.Avatar
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.getObjs
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import kotlinx.coroutines.launch

/** 排行榜：前三名领奖台 + 其余名次列表。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RankScreen(nav: NavHostController) {
    val app = App.get()
    var list by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // A network failure only clears loading and keeps list as it was. A parse failure is caught
    // separately, so loading is still cleared. Every path that returns normally ends with loading
    // false, which lets the empty box appear after the first attempt.
    suspend fun load() {
        val r = try {
            call { app.net.api.userRank(q("page" to 1, "limit" to 50)) }
        } catch (e: Exception) {
            loading = false; return
        }
        try {
            list = getObjs(r)
        } catch (e: Exception) {
            // a malformed page keeps the previous list
        }
        loading = false
    }
    // Keyed on Unit, so the first load runs once when the screen enters composition and not again
    // on recomposition.
    LaunchedEffect(Unit) { load() }

    PageScaffold(tr("rank"), onBack = { nav.popBackStack() }) {
        Column(
            Modifier.fillMaxSize().background(bgGray)
        ) {
            // podium for top3
            if (list.size >= 3) {
                Row(
                    Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The order second, first, third puts first place in the middle column.
                    PodiumItem(list[1], 2, Modifier.weight(1f))
                    PodiumItem(list[0], 1, Modifier.weight(1f))
                    PodiumItem(list[2], 3, Modifier.weight(1f))
                }
            }
            // While the first load is pending, the list area stays in place, so the empty box only
            // appears once loading has cleared with nothing loaded.
            if (list.isEmpty() && !loading) {
                EmptyBox(tr("no_data"))
            } else {
                // The call is wrapped in runCatching so refreshing is reset to false even if load
                // throws.
                PullToRefreshBox(isRefreshing = refreshing, onRefresh = {
                    scope.launch { refreshing = true; runCatching { load() }; refreshing = false }
                }) {
                    LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // entries shown on the podium are left out of the list
                        val skip = if (list.size >= 3) 3 else 0
                        itemsIndexed(list.drop(skip)) { index, u ->
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(cardBg()).padding(12.dp),
                                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The shown rank adds back the entries skipped for the podium.
                                // With 10 entries the first row has index 0 and skip 3, so it
                                // shows 4. With 2 entries skip is 0, so it shows 1.
                                Text("${index + skip + 1}", color = textSub, fontSize = 14.sp, modifier = Modifier.width(32.dp))
                                Avatar(u.s("avatar"), 38.dp)
                                Spacer(Modifier.width(10.dp))
                                // Falls back to mobile when nickname is empty. The weight lets the
                                // name take the space left between the avatar and the points.
                                Text(u.s("nickname").ifEmpty { u.s("mobile") }, Modifier.weight(1f), fontSize = 13.sp)
                                NumText(u.i("points").toString() + " " + tr("points_unit"), brand, 13.sp, true)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one podium column. Rank 1 and rank 2 each get their own medal string, and any other rank
 * value gets the third one.
 */
@Composable private fun PodiumItem(u: JsonObject, rank: Int, mod: Modifier = Modifier) {
    val medal = when (rank) { 1 -> "\uD83E\uDD47"; 2 -> "\uD83E\uDD48"; else -> "\uD83E\uDD49" }
    val h = if (rank == 1) 72.dp else 58.dp
    Column(mod, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(medal, fontSize = 24.sp)
        Spacer(Modifier.height(4.dp))
        Avatar(u.s("avatar"), h)
        Spacer(Modifier.height(6.dp))
        Text(u.s("nickname").ifEmpty { u.s("mobile") }, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        NumText(u.i("points").toString(), brand, 13.sp, true)
        // Side columns get a smaller avatar (58 dp against 72 dp) and a 12 dp bottom spacer. In
        // the bottom-aligned row this raises the first-place column above the other two.
        Spacer(Modifier.height(if (rank == 1) 0.dp else 12.dp))
    }
}
