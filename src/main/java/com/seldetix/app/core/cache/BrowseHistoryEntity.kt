package com.seldetix.app.core.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 本地浏览记录：每个商品一行 */
@Entity(tableName = "browse_history")
data class BrowseHistoryEntity(
    @PrimaryKey val goodsId: Long,
    val name: String = "",
    val image: String = "",
    val price: Double = 0.0,
    val viewedAt: Long = System.currentTimeMillis()
)
