/*
 * Watches the scroll position and asks for the next page of tab st once the last row comes into
 * view, while no load is running and more pages remain.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.seldetix.app.App
import com.google.gson.JsonObject

internal suspend fun observeScrollPaging(
    pageState: LazyListState,
    lists: SnapshotStateMap<String, List<JsonObject>>,
    st: String,
    loadings: SnapshotStateMap<String, Boolean>,
    hasMores: SnapshotStateMap<String, Boolean>,
    pages: SnapshotStateMap<String, Int>,
    app: App
) {
    // snapshotFlow emits only when the last visible index changes, so each new index is checked
    // once; with no visible items it gives 0.
    snapshotFlow {
        val lastVisibleItem = pageState.layoutInfo.visibleItemsInfo.lastOrNull()
        lastVisibleItem?.index ?: 0
    }.collect { lastVisibleIndex ->
        val list = lists[st].orEmpty()
        val isLoading = loadings[st] == true

        // Load the next page once the last item of a non-empty list becomes visible.
        if (!isLoading && hasMores[st] == true && lastVisibleIndex >= list.size - 1) {
            if (list.isNotEmpty()) {
                loadTab(loadings, pages, lists, hasMores, app, st, false)
            }
        }
    }
}
