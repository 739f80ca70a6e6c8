/*
 * Lays out goods in a lazy list as rows of two equal-weight cards, and a tap on a card opens the
 * detail page for that item's id.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

// 双列：每 2 个商品项为一行，由偶数下标的项渲染整行
@Composable
internal fun LazyItemScope.GoodsListRow(index: Int, langStore: LangStore, nav: NavHostController, list: MutableState<List<JsonObject>>) {
    if (index % 2 == 0) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // remember is keyed only on nav and index, and the lambda reads list.value when
            // tapped, so it navigates to whatever item is at that index then.
            val l = remember(nav, index) { { nav.navigate(Nav.goodsDetail(list.value[index].i("id"))) } }
            ListGoodsCard(list.value[index], langStore, Modifier.weight(1f), l)
            // With an odd count such as 5 items, index 4 has no partner, so a weighted Spacer
            // keeps that last card at half width.
            if (index + 1 < list.value.size) {
                val r = remember(nav, index) { { nav.navigate(Nav.goodsDetail(list.value[index + 1].i("id"))) } }
                ListGoodsCard(list.value[index + 1], langStore, Modifier.weight(1f), r)
            } else Spacer(Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
    }
}
