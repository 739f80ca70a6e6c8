package com.seldetix.app.feature.category

import com.seldetix.app.App
import com.seldetix.app.core.cache.OfflineViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** 分类树: 离线优先. */
class CategoryViewModel(app: App) : OfflineViewModel<List<JsonObject>>(app) {
    private val repo = app.cacheRepo; private val gson = app.gson
    init {
        // Unreadable cached text gives null instead of throwing; array elements that aren't
        // objects are dropped.
        start(
            read = repo.categoryCache("category_tree"),
            parse = { raw -> runCatching { gson.fromJson(raw, JsonArray::class.java).filterIsInstance<JsonObject>() }.getOrNull() },
            refresh = { repo.fetchCategoryTree() }
        )
    }
}
