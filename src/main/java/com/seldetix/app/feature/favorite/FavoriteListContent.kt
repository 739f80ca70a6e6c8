/*
 * Renders the favorites screen from shared mutable state: the list and loading values decide
 * between an empty hint and a scrolling column. Each row comes from favoriteItemContent, which
 * passes that row's JsonObject to FavoriteCell with an open action and a remove action that is
 * also given the list state.
 */
package com.seldetix.app.feature.favorite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.bgGray
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

// Content of the favorites pull-to-refresh box: an empty hint, or the favorite list followed by the guess item.
@Composable
fun BoxScope.FavoriteListContent(
    nav: NavHostController, scope: CoroutineScope, app: App,
    list: MutableState<List<JsonObject>>, loading: MutableState<Boolean>,
    guess: MutableState<List<JsonObject>>,
) {
    // Reads list.value once, so the emptiness check and every row index use this same snapshot
    // rather than later values of list.
    val arr = list.value
    // The hint appears only once loading is false; while loading with an empty list, the column
    // still renders and holds just the guess item.
    if (arr.isEmpty() && !loading.value) {
        EmptyBox(tr("no_favorite"))
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(bgGray),
        contentPadding = PaddingValues(10.dp),
    ) {
        // items takes a count, so the row lambda gets each index from 0 to arr.size - 1; with 3
        // favorites, it gets indices 0, 1 and 2.
        items(arr.size) { index ->
            favoriteItemContent(arr, nav, scope, app, list).invoke(this, index)
        }
        // Added after the rows, so the guess item sits below the last favorite.
        GuessItem(nav, guess)
    }
}

/** One favourite row: opens the goods by goods_id, the star removes it. */
internal fun favoriteItemContent(
    arr: List<JsonObject>, nav: NavHostController, scope: CoroutineScope, app: App,
    list: MutableState<List<JsonObject>>,
): @Composable LazyItemScope.(Int) -> Unit = { i -> FavoriteCell(arr[i], OpenGoodsDetail(nav, arr[i]), RemoveFavoriteAction(scope, app, arr[i], list)) }
