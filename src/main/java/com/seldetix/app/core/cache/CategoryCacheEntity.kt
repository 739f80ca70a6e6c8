package com.seldetix.app.core.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 分类树与商品分页共用的缓存表，按 key 区分 */
@Entity(tableName = "category_cache")
data class CategoryCacheEntity(
    @PrimaryKey val key: String,
    val data: String,
    val updatedAt: Long
)
