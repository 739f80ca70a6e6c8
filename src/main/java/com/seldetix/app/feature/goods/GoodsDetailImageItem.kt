/*
 * Shows a product's main images in a swipeable pager with indicator dots, or a 375dp grey
 * placeholder when there are no images. The pager starts at the page stored in picIndex. Each time
 * the current page changes, GoodsDetailSkuSync writes that page back into picIndex and may update
 * skuId. GoodsDetailPagerImage draws each page, and the dots follow the pager's current page.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.seldetix.app.core.ui.brand
import com.google.gson.JsonObject

/** 主图轮播 + 圆点。 */
class GoodsDetailImageItem(
    private val images: List<String>,
    private val skus: List<JsonObject>,
    private val picIndex: MutableIntState,
    private val skuId: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Item() {
        Box {
            if (images.isEmpty()) {
                Box(Modifier.fillMaxWidth().height(375.dp).background(Color(0xFFEDEFF3)))
            } else {
                // Clamps a stored index that may be out of range: picIndex 5 with 3 images starts
                // at page 2. The list is non-empty in this branch, so lastIndex is at least 0.
                val start = picIndex.intValue.coerceIn(0, images.lastIndex)
                val pager = rememberPagerState(initialPage = start, pageCount = { images.size })
                // Keyed on the current page, so the effect runs again on every page change,
                // including the first composition, and re-syncs picIndex and skuId from a fresh
                // GoodsDetailSkuSync.
                LaunchedEffect(pager.currentPage) { GoodsDetailSkuSync(pager, skus, picIndex, skuId).invoke() }
                val page = GoodsDetailPagerImage(images)
                HorizontalPager(state = pager) { x -> page.run { Content(x) } }
                Row(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top,
                ) {
                    images.indices.forEach { i ->
                        val sel = i == pager.currentPage
                        // The current page's dot is 7dp in the brand colour, and the others are
                        // 6dp half-transparent white.
                        Box(Modifier.size(if (sel) 7.dp else 6.dp).clip(CircleShape).background(if (sel) brand else Color(0x80FFFFFF)))
                    }
                }
            }
        }
    }
}
