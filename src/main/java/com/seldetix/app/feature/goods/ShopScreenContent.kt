/*
 * Renders the shop body as one of two vertical lists, chosen by the current tab value. Every state
 * object comes from the caller and is passed through unchanged. The category row, the goods rows
 * and the footer therefore share the same instances, and a write through one is seen by the others
 * on recomposition.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ShopScreenContent(
    private val langStore: LangStore,
    private val nav: NavHostController,
    private val goodsState: LazyListState,
    private val scope: CoroutineScope,
    private val id: String,
    private val app: App,
    private val curTab: MutableState<String>,
    private val hotList: MutableState<List<JsonObject>>,
    private val catId: MutableIntState,
    private val page: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val appliedKw: MutableState<String>,
    private val goods: MutableState<List<JsonObject>>,
    private val hasMore: MutableState<Boolean>,
    private val categories: MutableState<List<JsonObject>>,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // Only the exact value "featured" selects the hot list; any other tab value, including an
        // empty one, falls through to the goods list.
        if (curTab.value == "featured") {
            // 热卖列表
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 70.dp)) {
                    item { HotRecommendSection(hotList, langStore, nav).run { Content() } }
                }
        } else {
            // Only this list gets the caller's goodsState, so its scroll position survives tab
            // switches. The featured list uses a default state that is lost when it leaves
            // composition.
            LazyColumn(Modifier.fillMaxSize(), state = goodsState, contentPadding = PaddingValues(bottom = 70.dp)) {
                // The category row is item 0, so goods index i sits at list position i + 1 in
                // goodsState.
                item { ShopCategoryRow(scope, id, app, langStore, catId, page, loading, appliedKw, goods, hasMore, categories) }
                // LazyColumn 每行 3 个 GridCard
                items(goods.value.size) { ShopScreenGoodsRow(goods, langStore, nav)(this, it) }
                item { ShopScreenLoadingFooter(loading, hasMore)(this) }
            }
        }
    }
}
