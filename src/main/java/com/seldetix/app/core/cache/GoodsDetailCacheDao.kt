/*
 * Observes and saves goods_detail_cache rows, keyed by a goods id passed as text.
 */
package com.seldetix.app.core.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GoodsDetailCacheDao {
    @Query("SELECT * FROM goods_detail_cache WHERE goodsId = :goodsId")
    fun observe(goodsId: String): Flow<GoodsDetailCacheEntity?>

    /**
     * REPLACE overwrites any existing row that has the same goodsId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(e: GoodsDetailCacheEntity)
}
