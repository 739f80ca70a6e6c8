/*
 * Draws one browse-history entry as a 120×130 dp white rounded card, with a cropped image on top,
 * the name in up to two lines and the price in bold red. The class is itself a composable
 * (LazyItemScope, Int) -> Unit, so a lazy list can call it with each index. It reads the entry for
 * that index from the list it holds. Tapping the card navigates to the goods-detail route for that
 * entry's goodsId.
 */
package com.seldetix.app.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.seldetix.app.core.cache.BrowseHistoryEntity
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.priceRed

internal class HistoryItemContent(
    private val items: List<BrowseHistoryEntity>,
    private val nav: NavHostController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val entity = items[index]
        // The clip comes before background and clickable, so the white fill and the press ripple
        // both keep to the 8 dp rounded corners.
        Box(
            modifier = Modifier
                .width(120.dp)
                .height(130.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
                .clickable { nav.navigate(Nav.goodsDetail(entity.goodsId)) },
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                // The 85 dp image and the two text rows share the card's fixed 130 dp height. Crop
                // fills the full width and trims the image edges rather than leaving bars.
                AsyncImage(
                    model = entity.image,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxWidth().height(85.dp),
                )
                Text(
                    text = entity.name,
                    fontSize = 9.sp,
                    color = Color(0xFF333333),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                )
                // %.0f rounds to a whole number, so a price of 19.99 shows as ¥20. It uses the
                // default locale's formatting.
                Text(
                    text = "¥${String.format("%.0f", entity.price)}",
                    fontSize = 11.sp,
                    color = priceRed,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 5.dp),
                )
            }
        }
    }
}
