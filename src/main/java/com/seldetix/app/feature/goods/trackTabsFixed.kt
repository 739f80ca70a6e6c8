/*
 * Watches the list's scroll position and keeps tabsFixed true while the first item is scrolled
 * away or offset by more than 300dp.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

suspend fun trackTabsFixed(density: Density, listState: LazyListState, tabsFixed: MutableState<Boolean>) {
    // The threshold is converted once per call, so at density 2 it is 600 px.
    val fixThresholdPx = with(density) { 300.dp.roundToPx() }
    snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
        .collect { (idx, off) ->
            // 滚过首项或首项偏移超过阈值时固定 Tab 栏
            tabsFixed.value = idx > 0 || off > fixThresholdPx
        }
}
