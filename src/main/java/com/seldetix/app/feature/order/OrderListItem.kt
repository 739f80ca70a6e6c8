/*
 * Draws one order row of a lazy list for tab st as an OrderCard and gives the card a callback that
 * launches a full reload of that tab in the given scope. The class holds the shared per-tab state
 * maps. orderListItem builds one instance on each call and runs its invoke on the LazyItemScope.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OrderListItem(
    private val pageList: List<JsonObject>,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val app: App,
    private val st: String,
    private val loadings: SnapshotStateMap<String, Boolean>,
    private val pages: SnapshotStateMap<String, Int>,
    private val lists: SnapshotStateMap<String, List<JsonObject>>,
    private val hasMores: SnapshotStateMap<String, Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(idx: Int) {
        val row = pageList[idx]
        // The callback is keyed only on scope, app and st, so new rows or new map instances do not
        // rebuild it, and it keeps the maps from the first composition.
        val onReload: () -> Unit = remember(scope, app, st) {
            {
                scope.launch {
                    loadTab(loadings, pages, lists, hasMores, app, st, true)
                }
            }
        }
        OrderCard(row, nav, onReload)
    }
}

@Composable
internal fun LazyItemScope.orderListItem(
    idx: Int, pageList: List<JsonObject>, nav: NavHostController, scope: CoroutineScope, app: App, st: String,
    loadings: SnapshotStateMap<String, Boolean>, pages: SnapshotStateMap<String, Int>,
    lists: SnapshotStateMap<String, List<JsonObject>>, hasMores: SnapshotStateMap<String, Boolean>
) = OrderListItem(pageList, nav, scope, app, st, loadings, pages, lists, hasMores).run { invoke(idx) }
