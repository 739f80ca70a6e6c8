/*
 * Shows the coupon list for the selected tab: an EmptyBox once loading has finished and the active
 * list is empty, otherwise a padded LazyColumn of mine or center entries ending with one guess
 * item. Any tab value other than "mine" shows the center list.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.EmptyBox
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BoxScope.CouponListContent(
    tabState: MutableState<String>,
    langStore: LangStore,
    scope: CoroutineScope,
    app: App,
    nav: NavHostController,
    loadingState: MutableState<Boolean>,
    mineState: MutableState<List<JsonObject>>,
    centerState: MutableState<List<JsonObject>>,
    guessState: MutableState<List<JsonObject>>,
) {
    // The empty box needs both finished loading and an empty active list, so while loading an
    // empty list still shows the column with only the guess item; && binds tighter than ||,
    // pairing each tab check with its own list.
    if (!loadingState.value &&
        (tabState.value == "mine" && mineState.value.isEmpty() ||
            tabState.value == "center" && centerState.value.isEmpty())
    ) {
        EmptyBox(tr("no_coupon"))
    } else {
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (tabState.value == "mine") {
                val list = mineState.value
                items(list.size) { CouponItemContent(list, langStore, it) }
            } else {
                val list = centerState.value
                items(list.size) { CenterItemContent(list, langStore, scope, app, centerState, it) }
            }
            item { CouponGuessItem(nav, guessState) }
        }
    }
}
