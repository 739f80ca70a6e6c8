/*
 * Renders one row of a lazy goods grid from pre-grouped rows of goods. Cards in a row share the
 * width equally, each with a click handler remembered per nav controller and goods, and every row
 * is followed by a 10 dp gap.
 */
package com.seldetix.app.feature.category

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.feature.main.GoodsCard
import com.google.gson.JsonObject

// 两列排列
internal class GoodsGridItemContent(
    private val items: List<List<JsonObject>>,
    private val nav: NavHostController
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) = with(
      scope
  ) {
    Row(
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
            10.dp
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
      for (goods in items[index]) {
        // The click handler is remembered on nav and goods, so it is rebuilt only when either
        // changes.
        GoodsCard(
            goods,
            Modifier.weight(1F),
            remember(nav, goods) {
              GoodsItemClick(
                  nav, goods
              )
            }
        )
      }
      if (items[index].size == 1) {
        Spacer(Modifier.weight(1F)) // 1个元素时预留占位, 避免卡片被拉满
      }
    }
    // Sits below the Row, so it spaces consecutive grid rows vertically.
    Spacer(Modifier.height(10.dp))
  }
}
