package com.seldetix.app.feature.chat

/**
 * Only the first three fields are required; the rest default to empty strings.
 */
data class OrderExtra(val order_id: Int, val order_no: String, val status: Int, val cover: String = "", val goods_name: String = "", val spec: String = "", val total_amount: String = "")
