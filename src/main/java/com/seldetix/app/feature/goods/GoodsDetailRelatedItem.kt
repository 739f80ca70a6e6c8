/*
 * Renders a related-goods section for a lazy list. It shows a titled card with a horizontal row
 * that has one tile per JSON object in the shared related state. Each tile shows an image, a
 * localized name and a price. Tapping a tile navigates to the detail route built from that item's
 * id field. The class only reads the state, and its owner fills it. Because Content reads
 * related.value during composition, assigning a new list recomposes the row.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * The navigation controller, language store and list state are held for the instance's lifetime,
 * and each call to Content reads from them.
 */
internal class GoodsDetailRelatedItem(
    private val nav: NavHostController,
    private val langStore: LangStore,
    private val related: MutableState<List<JsonObject>>
) {
    /**
     * Content extends LazyItemScope, so it can only be called inside a lazy list's item block.
     */
    @Composable
            /** 推荐商品：横向滚动的 110dp 宽卡片，显示图片、名称和价格。 */
            fun LazyItemScope.Content() {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cardBg())
                        .padding(vertical = 12.dp)
                ) {
                    Text(
                        text = tr("related"),
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(10.dp))
                    // The 12dp content padding lines up the first and last tiles with the title's
                    // inset while still letting tiles scroll under the card edges.
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Items are keyed by position because no key is given. An empty list still
                        // shows the title and spacer, but the row holds no tiles.
                        items(related.value) { item ->
                            Column(
                                modifier = Modifier
                                    .width(110.dp)
                                    .clip(RoundedCornerShape(7.dp))
                                    .background(Color(0xFFFAFAFA))
                                    .clickable { nav.navigate(Nav.goodsDetail(item.i("id"))) }
                            ) {
                                NetImage(
                                    item.firstImg(),
                                    Modifier
                                        .fillMaxWidth()
                                        .height(110.dp)
                                )
                                // langStore.name picks between the name_zh and name_ug fields.
                                // Capping the name at one line with an ellipsis keeps every tile
                                // the same height in the row.
                                Text(
                                    text = langStore.name(
                                        item.s("name_zh"),
                                        item.s("name_ug")
                                    ),
                                    modifier = Modifier.padding(start = 6.dp, top = 5.dp, end = 6.dp),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = Color(0xFF333333),
                                    fontSize = 12.sp
                                )
                                // The price field is shown exactly as returned after the currency
                                // sign, with no number formatting.
                                Text(
                                    text = "¥" + item.s("price"),
                                    modifier = Modifier.padding(6.dp),
                                    color = Color(0xFFFF5000),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
}
