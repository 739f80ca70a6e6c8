/*
 * Draws one pager page as a full-width, 375dp-high network image chosen by page index. The index
 * must be valid for the list, and the pager in GoodsDetailImageItem uses images.size from the same
 * list as its page count.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.seldetix.app.core.ui.NetImage

/** 轮播的每一页图。 */
class GoodsDetailPagerImage(private val images: List<String>) {
    @Composable
    fun PagerScope.Content(page: Int) {
        NetImage(images[page], Modifier.fillMaxWidth().height(375.dp))
    }
}
