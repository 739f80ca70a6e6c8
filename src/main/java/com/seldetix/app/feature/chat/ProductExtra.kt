package com.seldetix.app.feature.chat

/** type=3 商品卡片 extra; every field has a default, so Gson keeps it for a field the extra lacks. */
data class ProductExtra(
    val goods_id: Int = 0,
    val name: String = "",
    val cover: String = "",
    val price: String = "",
    val spec: String = ""
)
