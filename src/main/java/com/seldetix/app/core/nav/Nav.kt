/*
 * Builds navigation route strings by adding query parameters to the names in Routes. Free text
 * such as keywords, titles, URLs, shop names and keys is URL-encoded as UTF-8. Ids, status, counts
 * and flags go into the template as they are, so a null id there becomes the text null. Optional
 * values left null become empty, so each key stays in the query.
 */
package com.seldetix.app.core.nav

import java.net.URLEncoder

/** 带参数的路由构造器 */
object Nav {
    fun goodsDetail(id: Any?) = "${Routes.GOODS_DETAIL}?id=$id"
    /**
     * 商品列表 / 搜索结果页.
     *  - keyword      关键字
     *  - categoryId   分类 id
     *  - title        页面标题
     *  - imageUrl     图片 URL
     */
    fun goodsList(
        keyword: String? = null,
        categoryId: Any? = null,
        title: String? = null,
        imageUrl: String? = null,
    ): String {
        // A null keyword gives an empty value, and "red shoes" encodes to red+shoes.
        val kw = keyword?.let { URLEncoder.encode(it, "UTF-8") }.orEmpty()
        val t = title?.let { URLEncoder.encode(it, "UTF-8") }.orEmpty()
        val u = imageUrl?.let { URLEncoder.encode(it, "UTF-8") }.orEmpty()
        // With only keyword "tea", the result is
        // goods_list?keyword=tea&category_id=&title=&image_url=.
        return "${Routes.GOODS_LIST}?keyword=$kw&category_id=${categoryId ?: ""}&title=$t&image_url=$u"
    }
    fun cameraScan() = Routes.CAMERA_SCAN
    fun imageSearch(imageUrl: String = "", keyword: String = "", previewUri: String = ""): String {
        val enc: (String) -> String = { URLEncoder.encode(it, "UTF-8") }
        return "${Routes.IMAGE_SEARCH}?image_url=${enc(imageUrl)}&keyword=${enc(keyword)}&preview_uri=${enc(previewUri)}"
    }
    fun orderList(status: Any? = null) = "${Routes.ORDER_LIST}?status=${status ?: ""}"
    fun orderDetail(id: Any?) = "${Routes.ORDER_DETAIL}?id=$id"
    fun checkout(from: String, cartIds: String = "", goodsId: Any? = "", skuId: Any? = 0, num: Any? = 1): String {
        // Only cartIds is encoded. With the defaults, goods_id is empty, sku_id is 0 and num is 1.
        return "${Routes.CHECKOUT}?from=$from&cart_ids=${URLEncoder.encode(cartIds, "UTF-8")}&goods_id=$goodsId&sku_id=$skuId&num=$num"
    }
    fun address(pick: Boolean = false) = "${Routes.ADDRESS}?pick=${if (pick) 1 else 0}"
    fun coupon(mode: String = "mine") = "${Routes.COUPON}?mode=$mode"
    fun chatRoom(merchantId: Any?, shop: String = "", goodsId: Any? = 0): String {
        val encodedShop = URLEncoder.encode(shop, "UTF-8")
        return "${Routes.CHAT_ROOM}?merchant_id=$merchantId&shop=$encodedShop&goods_id=$goodsId"
    }
    fun shop(id: Any?) = "${Routes.SHOP}?id=$id"
    fun settingsPage(key: String) = "${Routes.SETTINGS_PAGE}?key=${URLEncoder.encode(key, "UTF-8")}"
    /**
     * Encoding stops the target URL's own ? and & from splitting this query.
     */
    fun webView(url: String) = "${Routes.WEBVIEW}?url=${URLEncoder.encode(url, "UTF-8")}"
}
