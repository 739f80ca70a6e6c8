package com.seldetix.app.feature.order

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.seldetix.app.App
import com.google.gson.JsonObject

/** Loads the tab currently shown by the pager. */
private suspend fun loadCurrentTab(tabs: List<Pair<String, String>>, pagerState: PagerState, loadings: SnapshotStateMap<String, Boolean>, pages: SnapshotStateMap<String, Int>, lists: SnapshotStateMap<String, List<JsonObject>>, hasMores: SnapshotStateMap<String, Boolean>, app: App) { loadTab(loadings, pages, lists, hasMores, app, tabs[pagerState.currentPage].first, true) }
