/*
 * Lays out the scrollable product detail body inside a pull-to-refresh container and, above it, a
 * tab bar that slides in while the shared tabsFixed flag is true. The class only holds the
 * screen's values and state holders and forwards them: most go positionally to
 * GoodsDetailPullToRefreshContent, while scope, listState, density and curTopTab also feed
 * GoodsDetailTabBarContent. A pull runs GoodsDetailRefresher with the refreshing flag and view
 * model in a coroutine on the supplied scope, and refreshing.value drives the spinner. The overlay
 * is aligned through the passed-in BoxScope, so invoke must be called inside that Box.
 */
package com.seldetix.app.feature.goods

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.cache.OfflineUiState
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * PullToRefreshBox is marked as experimental Material3 API, so this opt-in lets the class use it
 * without an opt-in diagnostic.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class GoodsDetailPullContent(
    private val scope: CoroutineScope,
    private val vm: GoodsDetailViewModel,
    private val boxScope: BoxScope,
    private val refreshing: MutableState<Boolean>,
    private val listState: LazyListState,
    private val images: List<String>,
    private val skus: List<JsonObject>,
    private val currentPrice: String,
    private val goodsName: String,
    private val subtitle: String,
    private val hasOrigin: Boolean,
    private val dropAmount: String,
    private val totalStock: Int,
    private val g: JsonObject,
    private val score: String,
    private val app: App,
    private val nav: NavHostController,
    private val chosenSku: JsonObject,
    private val langStore: LangStore,
    private val mid: Int,
    private val shopName: String,
    private val shopStarCount: Int,
    private val shopScore: String,
    private val detailBlocksList: List<Pair<String, String>>,
    private val contentText: String,
    private val detailImages: List<String>,
    private val picIndex: MutableIntState,
    private val skuId: MutableIntState,
    private val countdown: MutableState<String>,
    private val showPoster: MutableState<Boolean>,
    private val favored: MutableState<Boolean>,
    private val num: MutableIntState,
    private val skuMode: MutableState<String>,
    private val deliverAddr: MutableState<String>,
    private val reviews: MutableState<List<JsonObject>>,
    private val showAllReview: MutableState<Boolean>,
    private val subTab: MutableState<String>,
    private val related: MutableState<List<JsonObject>>,
    private val guess: MutableState<List<JsonObject>>,
    private val st: State<OfflineUiState<JsonObject>>,
    private val tabsFixed: MutableState<Boolean>,
    private val density: Density,
    private val curTopTab: MutableState<String>,
) {
    // pad is applied only to the refresh container; the tab overlay ignores it and positions
    // itself from the status bar insets plus a fixed 48dp offset.
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // Reading the state here, during composition, subscribes invoke to it so the refresh
        // indicator updates whenever refreshing changes.
        val isRefreshing = refreshing.value
        // Remembered on scope and vm so PullToRefreshBox receives the same callback across
        // recompositions; each pull launches a new coroutine and builds a fresh
        // GoodsDetailRefresher.
        val onRefresh: () -> Unit = remember(scope, vm) { { scope.launch { GoodsDetailRefresher(refreshing, vm)() } } }
        // Read up front so the AnimatedVisibility below recomposes with the flag; when it turns
        // true the tab bar slides in over the list, and when it turns false it slides out.
        val tabsFixedValue = tabsFixed.value
        // 下拉刷新：包住详情正文
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize().padding(pad),
        ) {
            // These arguments are positional and many share a type (picIndex, skuId and num are
            // all MutableIntState; several are String). Reordering here or in GoodsDetailPullToRefreshContent's
            // constructor still compiles but passes the wrong state.
            GoodsDetailPullToRefreshContent(listState, images, skus, currentPrice, goodsName, subtitle, hasOrigin, dropAmount, totalStock, g, score, app, nav, scope, chosenSku, langStore, mid, shopName, shopStarCount, shopScore, detailBlocksList, contentText, detailImages, vm, picIndex, skuId, countdown, showPoster, favored, num, skuMode, deliverAddr, reviews, showAllReview, subTab, related, guess, st)(this)
        }
        // 吸顶 Tab 浮层：钉在状态栏下方 48dp，滑入/滑出
        AnimatedVisibility(
            visible = tabsFixedValue,
            modifier = with(boxScope) { Modifier.fillMaxWidth().align(Alignment.TopCenter) }.windowInsetsPadding(WindowInsets.statusBars).offset(x = 0.dp, y = 48.dp),
        enter = slideInVertically(),
        exit = slideOutVertically(),
        content = { GoodsDetailTabBarContent(scope, listState, density, curTopTab).run { Content() } },
    )
    }
}
