/*
 * Room table for the home cache; id defaults to 1, the only row the DAO queries.
 */
package com.seldetix.app.core.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "home_cache")
data class HomeCacheEntity(
    @PrimaryKey val id: Int = 1,
    val data: String,
    val updatedAt: Long
)
