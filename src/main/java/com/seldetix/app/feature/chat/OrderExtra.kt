package com.seldetix.app.feature.chat

/**
 * Every field has a default (0 or an empty string), so Gson keeps the default for a field the
 * extra lacks.
 */
data class OrderExtra(val order_id: Int = 0, val order_no: String = "", val status: Int = 0, val cover: String = "", val goods_name: String = "", val spec: String = "", val total_amount: String = "")
