/*
 * Runs after the carousel page changes. It records the page in picIndex and, when the detail has
 * SKUs, picks one by page index modulo the SKU count.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

/** 轮播停留后把当前页映射到 SKU(只用详情里已有的 SKU 列表)。 */
class GoodsDetailSkuSync(
    private val pager: PagerState,
    private val skus: List<JsonObject>,
    private val picIndex: MutableIntState,
    private val skuId: MutableIntState,
) {
    operator fun invoke() {
        picIndex.intValue = pager.currentPage
        if (skus.isNotEmpty()) {
            // Wraps pages beyond the SKU list: page 3 with 2 SKUs selects skus[1].
            val s = skus[pager.currentPage % skus.size]
            // skuId keeps its previous value when the value read for "stock" is zero or less.
            if (s.i("stock") > 0) skuId.intValue = s.i("id")
        }
    }
}
