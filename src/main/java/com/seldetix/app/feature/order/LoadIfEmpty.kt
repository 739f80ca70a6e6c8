/*
 * Starts the first load for tab st only when that tab has no rows yet, so going back to a tab
 * keeps its data.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.seldetix.app.App
import com.google.gson.JsonObject

internal suspend fun loadIfEmpty(
    lists: SnapshotStateMap<String, List<JsonObject>>,
    st: String,
    loadings: SnapshotStateMap<String, Boolean>,
    pages: SnapshotStateMap<String, Int>,
    hasMores: SnapshotStateMap<String, Boolean>,
    app: App
) {
    // A tab with no entry in lists counts as empty here.
    val existing = lists[st].orEmpty()
    if (existing.isEmpty()) {
        loadTab(loadings, pages, lists, hasMores, app, st, true)
    }
}
