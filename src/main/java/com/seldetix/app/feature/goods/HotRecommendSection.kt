/*
 * Shows a rounded card titled "hot recommend" that lays out the hot goods in rows of three, or a
 * "no goods" message when the list is empty. The layout reads hotList.value while composing, so
 * replacing that state redraws the section. Each card gets its position in the whole list as its
 * rank. Tapping a card opens the detail route for that item through the shared NavHostController.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

class HotRecommendSection(
    private val hotList: MutableState<List<JsonObject>>,
    private val langStore: LangStore,
    private val nav: NavHostController,
) {

    // 该区块在 LazyColumn 中占整行
    @Composable
    fun LazyItemScope.Content() {
        // Only the top two corners are rounded, and the background is drawn after clipping so it
        // follows that shape.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .background(cardBg())
                .padding(horizontal = 10.dp, vertical = 14.dp),
        ) {
            Text(
                "✦ ${tr("hot_recommend")} ✦",
                fontSize = 14.sp, fontWeight = FontWeight.Bold,
                color = Color(0xFF222222),
                modifier = Modifier.fillMaxWidth(),
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))

            // The 50dp vertical padding keeps the card at a visible height when there is nothing
            // to show.
            if (hotList.value.isEmpty()) {
                Text(tr("no_goods"),
                    color = textSub, fontSize = 12.sp,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 50.dp),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
            } else {
                // 按 3 列分组，不足 3 个时用占位补齐
                val rows = hotList.value.chunked(3)
                rows.forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top) {
                        row.forEachIndexed { _, item ->
                            val rank = hotList.value.indexOf(item)
                            // weight(1f) gives every card one third of the row width after the
                            // 10dp gaps.
                            HotCard(item, rank, langStore, Modifier.weight(1f)) {
                                // The route is built by Nav.goodsDetail from the value
                                // item.i("id") returns.
                                nav.navigate(Nav.goodsDetail(item.i("id")))
                            }
                        }
                        // With 7 items the last row holds one card, so two weighted spacers are
                        // added and that card stays one third wide instead of filling the row.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}
