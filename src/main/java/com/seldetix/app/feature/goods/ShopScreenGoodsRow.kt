/*
 * Lays out goods as rows of three equal-width cards inside a lazy list that emits one item per
 * goods index. Only indices divisible by three draw anything. Each such item draws its own card
 * and the next two, so the other indices compose as empty items.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal class ShopScreenGoodsRow(
    private val goods: MutableState<List<JsonObject>>,
    private val langStore: LangStore,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        if (index % 3 == 0) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth().background(cardBg()).padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Clamps the slice to the end of the list: with 7 goods, index 6 gives end 7 and a
                // single card.
                val end = minOf(index + 3, goods.value.size)
                for (g in goods.value.subList(index, end)) {
                    // Each card and spacer takes weight 1, so a short last row keeps its cards the
                    // same width as full rows. For example, 7 goods leave index 6 with one card
                    // and 3 - min(3, 1) = 2 spacers.
                    GridCard(g, langStore, Modifier.weight(1f)) {
                        nav.navigate(Nav.goodsDetail(g.i("id")))
                    }
                }
                // 不足 3 个用空白占位
                repeat(3 - minOf(3, goods.value.size - index)) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
