/*
 * Renders the goods detail screen as one scrolling column of product sections inside a
 * pull-to-refresh box, with an offline banner drawn over its top edge. The class receives values
 * already derived from the goods JSON, together with mutable states owned by the caller. Sections
 * that get the same state object, such as picIndex and skuId for both the image and SKU items, see
 * each other's changes through it. The order in which items are emitted fixes the list indices
 * that scrollToSection jumps to.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.cache.OfflineUiState
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.OfflineBanner
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GoodsDetailPullToRefreshContent(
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
    private val scope: CoroutineScope,
    private val chosenSku: JsonObject,
    private val langStore: LangStore,
    private val mid: Int,
    private val shopName: String,
    private val shopStarCount: Int,
    private val shopScore: String,
    private val detailBlocksList: List<Pair<String, String>>,
    private val contentText: String,
    private val detailImages: List<String>,
    private val vm: GoodsDetailViewModel,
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
) {
    @Composable
    operator fun invoke(pullToRefreshBox: BoxScope) {
        // Item positions count from 0: image 0, countdown 1, VIP card 2, info 3, actions 4, group
        // buy 5, SKU 6, address 7, refund 8, package 9, reviews 10, shop 11, params 12, detail
        // content 13, then related or guess at 14.
        val content: LazyListScope.() -> Unit = {
            item {
                GoodsDetailImageItem(
                    images = images,
                    skus = skus,
                    picIndex = picIndex,
                    skuId = skuId,
                ).run { Item() }
            }
            item {
                CountdownSection(
                    currentPrice = currentPrice,
                    countdown = countdown,
                )
            }
            item { VipSavingCard() }
            item {
                GoodsInfoSection(
                    subtitle = subtitle,
                    hasOrigin = hasOrigin,
                    goodsName = goodsName,
                    dropAmount = dropAmount,
                    totalStock = totalStock,
                    g = g,
                    score = score,
                )
            }
            item {
                // GoodsActionRow and SkuSummaryItem are built and then called with the enclosing
                // LazyItemScope, while the other sections are plain composable calls.
                GoodsActionRow(
                    app = app,
                    controller = nav,
                    scope = scope,
                    goods = g,
                    showPoster = showPoster,
                    favored = favored,
                )(this)
            }
            item { GroupBuyCardSection() }
            item {
                SkuSummaryItem(
                    skus = skus,
                    images = images,
                    skuId = skuId,
                    picIndex = picIndex,
                    num = num,
                    skuMode = skuMode,
                    chosenSku = chosenSku,
                    langStore = langStore,
                )(this)
            }
            item {
                DeliverAddressSection(
                    deliverAddr = deliverAddr,
                )
            }
            item { RefundPolicySection() }
            item { GoodsPackageSection() }
            item {
                ReviewSection(
                    g = g,
                    reviews = reviews,
                    showAllReview = showAllReview,
                )
            }
            item {
                ShopSection(
                    mid = mid,
                    nav = nav,
                    g = g,
                    shopName = shopName,
                    shopStarCount = shopStarCount,
                    shopScore = shopScore,
                )
            }
            item {
                ParamsSection(
                    g = g,
                )
            }
            item {
                GoodsDetailSectionContent(
                    detailBlocks = detailBlocksList,
                    contentText = contentText,
                    detailImages = detailImages,
                    goods = g,
                    shopName = shopName,
                    subTab = subTab,
                    images = images,
                )
            }
            // Related goods only get a row when there are any
            if (related.value.isNotEmpty()) {
                // This item is conditional, so every later index shifts: with an empty related
                // list the guess section moves up to index 14 and the footer to 15.
                item {
                    GoodsDetailRelatedItem(
                        nav = nav,
                        langStore = langStore,
                        related = related,
                    ).run { Content() }
                }
            }
            item {
                GuessSection(
                    guess = guess,
                    nav = nav,
                    langStore = langStore,
                )
            }
            item { ListFooter() }
        }
        // listState comes from outside, so whatever else holds it, such as scrollToSection,
        // scrolls this same column.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            content = content,
        )
        // The banner shows only when offline data is shown without an error, and stale marks the
        // cache as expired. Because it is emitted after the LazyColumn in the same box, it draws
        // on top of the list. Retry launches vm.refresh() in the caller's scope.
        if (st.value.offline && !st.value.error) OfflineBanner(cacheExpired = st.value.stale, onRetry = { scope.launch { vm.refresh() } }, modifier = with(pullToRefreshBox) { Modifier.align(Alignment.TopCenter) })
    }
}
