/*
 * Scrolls the goods detail list to one of its sections by a string key, using fixed item indices.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal suspend fun scrollToSection(
    k: String,
    listState: LazyListState,
    density: Density,
) {
    // Unknown keys leave the list where it is. Each of the other jumps adds 40dp, about 80px at
    // density 2.0.
    when (k) {
        "goods" -> { listState.scrollToItem(0) } // 頂部
        "detail" -> { listState.scrollToItem(index = 13, scrollOffset = with(density) { 40.dp.roundToPx() }) }
        "review" -> { listState.scrollToItem(index = 10, scrollOffset = with(density) { 40.dp.roundToPx() }) }
        "recommend" -> { listState.scrollToItem(index = 14, scrollOffset = with(density) { 40.dp.roundToPx() }) }
    }
}
