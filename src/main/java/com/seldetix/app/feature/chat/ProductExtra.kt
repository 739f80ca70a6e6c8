package com.seldetix.app.feature.chat

/** type=3 商品卡片 extra */
data class ProductExtra(
    val goods_id: Int,
    val name: String,
    val cover: String,
    val price: String,
    val spec: String = ""
)
