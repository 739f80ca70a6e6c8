/*
 * Reloads tab st the same way the other reload paths do, holding refreshing at true until loadTab
 * returns or throws.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.seldetix.app.App
import com.google.gson.JsonObject

internal suspend fun refreshTab(
    refreshing: MutableState<Boolean>,
    st: String,
    loadings: SnapshotStateMap<String, Boolean>,
    pages: SnapshotStateMap<String, Int>,
    lists: SnapshotStateMap<String, List<JsonObject>>,
    hasMores: SnapshotStateMap<String, Boolean>,
    app: App
) {
    refreshing.value = true
    // Failures are swallowed; the indicator is always cleared afterwards.
    runCatching {
        loadTab(loadings, pages, lists, hasMores, app, st, true)
    }
    refreshing.value = false
}
