/*
 * Holds the app's single Room database for cached pages, goods details, shot records, browse
 * history and AI assistant messages. It also provides two helpers, one for the 24-hour expiry
 * check and one for goods page cache keys.
 */
package com.seldetix.app.core.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** 本地缓存库。ai_msg 的 DAO 由手写的 AiMsgDao_Impl 实现，Room 不为它生成代码。 */
@Database(
    entities = [HomeCacheEntity::class, CategoryCacheEntity::class, GoodsDetailCacheEntity::class,
        ShotRecordEntity::class, BrowseHistoryEntity::class, AiMsgEntity::class],
    version = 1, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun homeDao(): HomeCacheDao
    abstract fun categoryDao(): CategoryCacheDao
    abstract fun goodsDetailDao(): GoodsDetailCacheDao
    abstract fun shotRecordDao(): ShotRecordDao
    abstract fun browseHistoryDao(): BrowseHistoryDao

    /**
     * Built on first use and then reused, so every caller shares one AiMsgDao_Impl bound to this
     * database.
     */
    private val aiDao: AiMsgDao by lazy { AiMsgDao_Impl(this) }
    fun aiMsgDao(): AiMsgDao = aiDao

    companion object {
        @Volatile private var instance: AppDatabase? = null
        /**
         * The volatile read skips the lock once the database exists, and the second check inside
         * synchronized stops two threads from each building one.
         */
        fun get(ctx: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(ctx.applicationContext, AppDatabase::class.java, "arzu_cache.db")
                .build().also { instance = it }
        }
    }
}

/** 缓存超过 24 小时视为过期 */
fun isExpired(updatedAt: Long): Boolean = System.currentTimeMillis() - updatedAt > 24 * 3600_000L

/** 商品分页缓存键（与 "category_tree" 不会相同） */
fun goodsPageKey(categoryId: Int, sort: String): String = "list:$categoryId:$sort"
