/*
 * Fills one page of the home pager below topInset. Page 0 shows the recommended goods, and each
 * later page shows one category from data. refreshTick's current value is passed to either column.
 * Reading it here makes the page recompose when the tick changes.
 */
package com.seldetix.app.feature.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController

import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

private class HomePagerPage(
    private val topInset: Dp,
    private val nav: NavHostController,
    private val data: HomeData,
    private val langStore: LangStore,
    private val refreshTick: State<Int>,
) {
    @Composable
    fun PagerScope.Page(page: Int) {
        Box(Modifier.fillMaxSize().padding(top = topInset), contentAlignment = Alignment.TopStart) {
            if (page == 0) HomeGoodsColumn(nav, data.recommend, refreshTick.value)
            else {
                // Pages are one ahead of categories because page 0 holds recommendations; page 3
                // shows categories[2].
                val c = data.categories[page - 1]
                CategoryGoodsColumn(nav, c.i("id"), langStore.name(c.s("name_zh"), c.s("name_ug")), c.arr("children").filterIsInstance<JsonObject>(), refreshTick.value)
            }
        }
    }
}
