/*
 * Draws a card-backed column holding a horizontally scrolling row of category chips, with a "no
 * goods" message below it. The caller owns every state holder passed in and shares them with
 * loadGoods. Tapping a category chip writes the new category and page into those holders, then
 * reloads the goods. The empty message shows only when goods is empty and loading is false, so it
 * does not appear while a fetch is running.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 分类 chip 横滚行。
 */
@Composable
internal fun LazyItemScope.ShopCategoryRow(
    scope: CoroutineScope,
    id: String,
    app: App,
    langStore: LangStore,
    catId: MutableIntState,
    page: MutableIntState,
    loading: MutableState<Boolean>,
    appliedKw: MutableState<String>,
    goods: MutableState<List<JsonObject>>,
    hasMore: MutableState<Boolean>,
    categories: MutableState<List<JsonObject>>,
) {
    // The clip comes before background so the cardBg fill follows the shape, and only the top two
    // corners are rounded.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)).background(cardBg()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        LazyRow(contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The leading chip comes from CatChipItem, which gets the same shared state as the
            // category chips except categories.
            item { CatChipItem(scope, id, app, catId, page, loading, appliedKw, goods, hasMore).run { Content() } }
            // The label uses "name", or langStore.name of name_zh and name_ug when "name" is
            // empty. A chip is selected when catId equals its id. Tapping the chip with id 7 while
            // on page 3 sets catId to 7 and page to 1 first, so loadGoods (reset = true) sees both
            // new values.
            items(categories.value.size) { index -> val c = categories.value[index]; CatChip(c.s("name").ifEmpty { langStore.name(c.s("name_zh"), c.s("name_ug")) }, catId.intValue == c.i("id"), { catId.intValue = c.i("id"); page.intValue = 1; scope.launch { loadGoods(id, loading, page, catId, appliedKw, app, goods, hasMore, reset = true) } }) }
        }
        // 空态
        if (goods.value.isEmpty() && !loading.value) Text(tr("no_goods"), fontSize = 12.sp, color = textSub, modifier = Modifier.fillMaxWidth().padding(vertical = 50.dp), textAlign = TextAlign.Center)
    }
}
