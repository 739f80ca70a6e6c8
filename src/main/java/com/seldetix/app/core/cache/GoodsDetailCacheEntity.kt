/*
 * Room table caching one text payload per goods id, with its update time.
 */
package com.seldetix.app.core.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "goods_detail_cache")
data class GoodsDetailCacheEntity(
    @PrimaryKey val goodsId: String,
    val data: String,
    val updatedAt: Long
)
