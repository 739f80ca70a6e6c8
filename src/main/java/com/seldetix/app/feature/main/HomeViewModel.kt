/*
 * Builds the home screen state by handing start the home cache, a parser turning cached JSON into
 * HomeData, and a repo.fetchHome call.
 */
package com.seldetix.app.feature.main

import com.seldetix.app.App
import com.seldetix.app.core.cache.CacheRepository
import com.seldetix.app.core.cache.OfflineViewModel
import com.seldetix.app.core.util.arr
import com.google.gson.JsonObject

class HomeViewModel(app: App) : OfflineViewModel<HomeData>(app) {
    private val repo: CacheRepository = app.cacheRepo
    private val gson = app.gson

    init {
        start(
            repo.homeCache,
            { json ->
                runCatching {
                    // Any exception here yields null rather than a crash; non-object array
                    // elements are dropped, so a banners array of two objects and one string gives
                    // two banners.
                    val o = gson.fromJson(json, JsonObject::class.java)
                    HomeData(
                        banners = o.arr("banners").filterIsInstance<JsonObject>(),
                        categories = o.arr("categories").filterIsInstance<JsonObject>(),
                        recommend = o.arr("recommend").filterIsInstance<JsonObject>(),
                    )
                }.getOrNull()
            },
        ) { repo.fetchHome() }
    }
}
