package com.seldetix.app.feature.goods

import com.seldetix.app.App
import com.seldetix.app.core.cache.CacheRepository
import com.seldetix.app.core.cache.OfflineViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject

/** 商品详情：从详情缓存解析 JSON，并从仓库拉取最新详情。 */
class GoodsDetailViewModel(app: App, private val goodsId: String) :
    OfflineViewModel<JsonObject>(app) {
    /**
     * Keep these above init, which reads them during construction.
     */
    private val repo: CacheRepository = app.cacheRepo
    private val gson: Gson = app.gson

    init {
        // Malformed cached JSON throws, which the base class treats as no data.
        start(
            repo.detailCache(goodsId),
            { json -> gson.fromJson(json, JsonObject::class.java) },
        ) { repo.fetchDetail(goodsId) }
    }
}
