/*
 * Reads browse_history newest first, capped at a row count the caller gives.
 */
package com.seldetix.app.core.cache

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BrowseHistoryDao {
    /** 最近浏览的 N 条，时间倒序 */
    @Query("SELECT * FROM browse_history ORDER BY viewedAt DESC LIMIT :limit")
    suspend fun recent(limit: Int): List<BrowseHistoryEntity>
}
