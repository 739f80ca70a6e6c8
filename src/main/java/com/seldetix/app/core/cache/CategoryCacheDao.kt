/*
 * Reads and upserts category_cache rows by key, either once or as a stream.
 */
package com.seldetix.app.core.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryCacheDao {
    /**
     * Emits the row, or null when there is none, and emits again when the table changes.
     */
    @Query("SELECT * FROM category_cache WHERE `key` = :key")
    fun observe(key: String): Flow<CategoryCacheEntity?>

    @Query("SELECT * FROM category_cache WHERE `key` = :key")
    suspend fun get(key: String): CategoryCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(e: CategoryCacheEntity)
}
