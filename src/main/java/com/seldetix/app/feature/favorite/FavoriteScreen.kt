/*
 * Shows the user's favorites as a two-column grid under a goods/shop tab row, with
 * pull-to-refresh, removal of single entries, and a guess section when the list is empty.
 * FavoriteScreen keeps all its state in remembered Compose state. Its nested load() is the one
 * place that assigns list. It runs on first composition, on pull-to-refresh and after each removal
 * attempt. FavoriteCell only renders one JSON entry and reports taps through its two callbacks, so
 * navigation and removal stay with the caller.
 */
package com.seldetix.app.feature.favorite

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.GuessBlock
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.money
import com.seldetix.app.core.util.getObjs
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun FavoriteScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    // 0 stands for the goods pill and 1 for the shop pill; here the value is read only to choose
    // which pill is drawn highlighted.
    var tab by remember { mutableStateOf(0) }
    var list by remember { mutableStateOf(listOf<JsonObject>()) }
    var loading by remember { mutableStateOf(true) }
    var guess by remember { mutableStateOf(listOf<JsonObject>()) }
    var refreshing by remember { mutableStateOf(false) }
    // Sets loading first so the body switches to the spinner, then fetches page 1 with a limit of
    // 50 entries. On an exception the previous list is kept, and a toast shows the message, or an
    // empty string when there is none. A CancellationException is caught here but not toasted.
    suspend fun load() {
        loading = true
        try {
            list = getObjs(call { app.net.api.favoriteList(q("page" to 1, "limit" to 50)) })
        } catch (e: Exception) {
            // keep the current list when loading fails, and say why
            if (e !is CancellationException) app.toast(e.message ?: "")
        }
        // Reached after success or after a caught exception, so the spinner is cleared in both
        // cases.
        loading = false
    }
    // The Unit key makes this run once when the screen enters composition. Guess items are
    // requested only after load() returns, and runCatching drops any failure, which leaves guess
    // as an empty list.
    LaunchedEffect(Unit) {
        load()
        runCatching { guess = getObjs(call { fetchGoodsList(app) }) }
    }
    PageScaffold(tr("favorite"), onBack = { nav.popBackStack() }) {
        Column(Modifier.fillMaxSize().background(bgGray)) {
            Row(
                Modifier.fillMaxWidth().background(cardBg()).padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Tapping sets tab to 0; the selected pill gets the brand background and white
                // text, and the other gets a light fill and textMain.
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(16.dp))
                        .background(if (tab == 0) brand else Color(0xFFF2F3F5))
                        .clickable { tab = 0 }.padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        tr("goods"),
                        color = if (tab == 0) Color.White else textMain,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Mirror of the goods pill for tab 1, with the same styling rule.
                Box(
                    Modifier.weight(1f).clip(RoundedCornerShape(16.dp))
                        .background(if (tab == 1) brand else Color(0xFFF2F3F5))
                        .clickable { tab = 1 }.padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        tr("shop"),
                        color = if (tab == 1) Color.White else textMain,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // refreshing is set to true before load() and back to false after it, so the pull
            // indicator stays up until the fetch ends. During that time load() also sets loading
            // to true, so the body shows the spinner as well.
            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = {
                    scope.launch {
                        refreshing = true
                        load()
                        refreshing = false
                    }
                },
                modifier = Modifier.weight(1f)
            ) {
                // Order matters: loading is checked before emptiness, so an empty list is not
                // shown as the empty state while a fetch is still running.
                if (loading) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else if (list.isEmpty()) {
                    // Empty state: an EmptyBox, a heading, then the guess block, where tapping an
                    // item navigates to goods detail with the id it passes back.
                    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        item { EmptyBox(tr("empty")) }
                        item { Text(tr("shop_guess"), color = textMain, fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.padding(vertical = 8.dp)) }
                        item { GuessBlock(guess) { id -> nav.navigate(Nav.goodsDetail(id)) } }
                    }
                } else {
                    // Two fixed columns, so a full page of 50 entries fills 25 rows.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(list) { it ->
                            FavoriteCell(it, OpenGoodsDetail(nav, it)) {
                                // runCatching swallows any removal error and load() runs after it
                                // either way, so the grid is refetched after a success or a
                                // failure.
                                scope.launch { runCatching { call { removeFavorite(app, it) } }; load() }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun FavoriteCell(fav: JsonObject, onOpen: () -> Unit, onRemove: () -> Unit) {
    Box(
        Modifier.clip(RoundedCornerShape(12.dp)).background(cardBg()).border(1.dp, Color(0xFFE9E0D8), RoundedCornerShape(12.dp))
            .clickable(onClick = onOpen)) {
        Column {
            // Uses the "img" field and falls back to "image" when "img" is empty; the result is
            // cropped to the full width and 150dp tall.
            AsyncImage(
                model = imgUrl(fav.s("img").ifEmpty { fav.s("image") }),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(150.dp)
            )
            Column(Modifier.padding(8.dp)) {
                // Long names are cut to two lines with an ellipsis, so cells of the same row stay
                // close in height.
                Text(
                    fav.s("name"),
                    color = textMain,
                    fontSize = 14.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The price is read with d and formatted by money, drawn larger and in the brand
                // color.
                Text(
                    money(fav.d("price")),
                    color = brand,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Declared after the Column inside the outer Box, so it is drawn on top of the image at
        // the Box's default top-start corner. Its own clickable receives taps on the circle, so
        // they go to onRemove instead of the card's onOpen.
        Box(
            Modifier.padding(6.dp).size(28.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.5f))
                .clickable(onClick = onRemove),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Default.Star, null, tint = brand, modifier = Modifier.size(14.dp)) }
    }
}
