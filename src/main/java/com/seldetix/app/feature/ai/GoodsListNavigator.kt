/*
 * Picks a localized title, then opens the goods list either as an image search or as a keyword
 * search with kw.
 */
package com.seldetix.app.feature.ai

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav

// 消息卡的「查看同款/更多商品」按钮跳转商品列表
internal fun openGoodsList(
    isUg: Boolean,
    nav: NavHostController,
    kw: String,
    allGoods: Boolean,
    imgUrl: String
): Unit {
    val title = if (allGoods) {
        if (isUg) "بارلىق مەھسۇلاتلار" else "全部商品"
    } else {
        if (isUg) "ئوخشاش مەھسۇلاتلار" else "同款商品"
    }
    // When allGoods is true, img is forced to null, so an all-goods list always searches by kw
    // even if imgUrl is set.
    val img: String? = if (allGoods) null else (imgUrl.ifBlank { null })
    // 有图片 URL 且不是全部商品时按图片搜索，否则按关键词搜索
    val isImageMode = !imgUrl.isNullOrBlank() && img != null
    // For example, allGoods false with a blank imgUrl falls through to a keyword search.
    if (isImageMode) {
        nav.navigate(Nav.goodsList(null, null, title, imgUrl))
    } else {
        nav.navigate(Nav.goodsList(kw, null, title, null))
    }
}
