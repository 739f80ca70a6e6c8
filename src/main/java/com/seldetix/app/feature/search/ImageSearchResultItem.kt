/*
 * Shows the item at index as an ImageSearchGoodsCard, handing it a GoodsDetailNavigator made from
 * nav.
 */
package com.seldetix.app.feature.search

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.google.gson.JsonObject

@Composable
internal fun LazyStaggeredGridItemScope.ImageSearchResultItem(
    index: Int,
    items: List<JsonObject>,
    nav: NavHostController
) {
    // A new navigator is built on each recomposition.
    ImageSearchGoodsCard(items[index], GoodsDetailNavigator(nav))
}
