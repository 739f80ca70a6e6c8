/*
 * Room access to shot_records: insert replaces a row whose id already exists and returns the row
 * id, delete and clear remove rows, and recent returns newest rows first.
 */
package com.seldetix.app.core.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShotRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(r: ShotRecordEntity): Long

    @Query("DELETE FROM shot_records WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM shot_records")
    suspend fun clear()

    /** 最近 N 条记录,时间倒序 */
    @Query("SELECT * FROM shot_records ORDER BY createdAt DESC LIMIT :limit")
    suspend fun recent(limit: Int = 50): List<ShotRecordEntity>
}
