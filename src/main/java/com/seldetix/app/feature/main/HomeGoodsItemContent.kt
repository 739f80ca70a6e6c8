/*
 * Draws one row of goods cards in a lazy list, where items is already grouped into rows. Tapping a
 * card navigates to the detail route built from that goods object's id field.
 */
package com.seldetix.app.feature.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

class HomeGoodsItemContent(
    private val items: List<List<JsonObject>>,
    private val nav: NavHostController,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be inside items, or this throws, so the list's item count has to equal
        // items.size.
        val row = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each card gets weight 1, so two cards split the row width equally after the 10dp
            // gap.
            row.forEach { goods ->
                GoodsCard(
                    g = goods,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        nav.navigate(Nav.goodsDetail(goods.i("id")))
                    },
                )
            }

            // Keep a lone card at half width.
            if (row.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }

        // Adds the vertical gap below each row, since the Row only spaces cards horizontally.
        Spacer(Modifier.height(10.dp))
    }
}
