/*
 * Reads and writes the single home cache row, either as a Flow that re-emits on change or as a
 * one-shot read.
 */
package com.seldetix.app.core.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeCacheDao {
    @Query("SELECT * FROM home_cache WHERE id = 1")
    fun observe(): Flow<HomeCacheEntity?>

    @Query("SELECT * FROM home_cache WHERE id = 1")
    suspend fun get(): HomeCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: HomeCacheEntity)
}
