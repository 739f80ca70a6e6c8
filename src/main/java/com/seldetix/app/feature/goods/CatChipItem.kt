/*
 * Shows the "all" category chip as a lazy-list item; tapping it clears the category filter and
 * reloads goods from the first page. The state holders are shared with the goods screen, so writes
 * here reach that screen. catId and page are reset before the load launches, so loadGoods reads
 * the reset values.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CatChipItem(
    private val scope: CoroutineScope,
    private val id: String,
    private val app: App,
    private val catId: MutableIntState,
    private val page: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val appliedKw: MutableState<String>,
    private val goods: MutableState<List<JsonObject>>,
    private val hasMore: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content() {
        CatChip(
            label = tr("all"),
            selected = catId.intValue == 0,
            onClick = {
                catId.intValue = 0
                page.intValue = 1
                scope.launch { loadGoods(id, loading, page, catId, appliedKw, app, goods, hasMore, reset = true) }
            },
        )
    }
}
