package com.seldetix.app.feature.main

import com.google.gson.JsonObject

/** home bootstrap — banners + categories + recommend 三块 */
data class HomeData(
    val banners: List<JsonObject> = emptyList(),
    val categories: List<JsonObject> = emptyList(),
    val recommend: List<JsonObject> = emptyList(),
)
