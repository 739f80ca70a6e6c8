package com.seldetix.app.feature.category

import com.seldetix.app.App
import com.seldetix.app.core.cache.OfflineViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** 分类树: 离线优先. */
class CategoryViewModel(app: App) : OfflineViewModel<List<JsonObject>>(app) {
    private val repo = app.cacheRepo; private val gson = app.gson
    init {
        // Unreadable cached text throws, which the base class treats as no data; array elements
        // that aren't objects are dropped.
        start(
            repo.categoryCache("category_tree"),
            { raw -> gson.fromJson(raw, JsonArray::class.java).filterIsInstance<JsonObject>() },
            { repo.fetchCategoryTree() }
        )
    }
}
