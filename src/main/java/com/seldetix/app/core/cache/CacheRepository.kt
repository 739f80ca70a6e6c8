/*
 * Keeps goods data from the remote API in a local database so screens can observe cached JSON
 * while fetch methods refresh it. Each fetch calls the API through call, turns the result into
 * JSON with Gson and saves it with the current time. The observe flows map stored entities to
 * CacheRow, or emit null when no row exists. The category tree and goods pages share the category
 * DAO and differ only by key.
 */
package com.seldetix.app.core.cache

import com.seldetix.app.core.net.ApiService
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.getObjs
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CacheRepository(
    private val api: ApiService,
    private val gson: Gson,
    db: AppDatabase,
) {
    private val homeDao = db.homeDao()
    private val categoryDao = db.categoryDao()
    private val detailDao = db.goodsDetailDao()

    /**
     * Emits null until a home row has been saved, then a CacheRow with the raw JSON and its save
     * time.
     */
    val homeCache: Flow<CacheRow?> = homeDao.observe().map { it?.let { e -> CacheRow(e.data, e.updatedAt) } }

    suspend fun fetchHome() {
        val result = call { api.goodsHome(q()) }
        homeDao.save(HomeCacheEntity(data = gson.toJson(result), updatedAt = System.currentTimeMillis()))
    }

    fun categoryCache(key: String): Flow<CacheRow?> =
        categoryDao.observe(key).map { it?.let { e -> CacheRow(e.data, e.updatedAt) } }

    suspend fun fetchCategoryTree() {
        val tree = call { api.goodsCategories(q()) }
        val json = gson.toJson(JsonArray().apply { tree.getObjs().forEach { add(it) } })
        // Saved under the fixed key "category_tree" in the DAO that also holds goods pages, so
        // goods-page keys must differ from it.
        categoryDao.save(CategoryCacheEntity("category_tree", json, System.currentTimeMillis()))
    }

    // Returns null when nothing is cached for the key or the stored JSON can't be parsed
    suspend fun readGoodsPage(key: String): List<JsonObject>? =
        categoryDao.get(key)?.let { entity ->
            runCatching {
                val arr = gson.fromJson(entity.data, JsonArray::class.java)
                // Drops elements that are not objects, so a stored array like [{...}, 3] yields a
                // list of one.
                arr.filterIsInstance<JsonObject>()
            }.getOrNull()
        }

    suspend fun writeGoodsPage(key: String, list: List<JsonObject>) {
        val json = gson.toJson(JsonArray().apply { list.forEach { add(it) } })
        categoryDao.save(CategoryCacheEntity(key, json, System.currentTimeMillis()))
    }

    suspend fun fetchGoodsPage(key: String, categoryId: Int, sort: String): List<JsonObject> {
        // Always the first page of 20. category_id is left out for ids of 0 or below and sort when
        // empty, so (0, "") sends only page and limit.
        val params = HashMap<String, String>().apply {
            if (categoryId > 0) put("category_id", "$categoryId")
            put("page", "1")
            put("limit", "20")
            if (sort.isNotEmpty()) put("sort", sort)
        }
        val list = call { api.goodsList(params) }
        // Saving before returning lets categoryCache observers of this key receive the same list.
        writeGoodsPage(key, list.getObjs())
        return list.getObjs()
    }

    /** 第 page 页（每页 20），不写缓存 */
    suspend fun fetchGoodsMore(categoryId: Int, sort: String, page: Int): List<JsonObject> =
        call { api.goodsList(q("category_id" to categoryId.takeIf { it > 0 }, "page" to page, "limit" to 20,
            "sort" to sort.ifEmpty { null })) }.getObjs()

    fun detailCache(goodsId: String): Flow<CacheRow?> =
        detailDao.observe(goodsId).map { it?.let { e -> CacheRow(e.data, e.updatedAt) } }

    suspend fun fetchDetail(goodsId: String) {
        val obj = call { api.goodsDetail(q("id" to goodsId)) }
        // Detail rows are keyed by goodsId, so each fetch replaces the previous copy for that
        // item.
        detailDao.save(GoodsDetailCacheEntity(goodsId, gson.toJson(obj), System.currentTimeMillis()))
    }
}
