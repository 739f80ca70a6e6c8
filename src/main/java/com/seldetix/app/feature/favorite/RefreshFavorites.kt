package com.seldetix.app.feature.favorite

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

/**
 * runCatching swallows any load failure, so refreshing always returns to false afterwards.
 */
private suspend fun refreshFavorites(
    refreshing: MutableState<Boolean>,
    loading:    MutableState<Boolean>,
    app:        App,
    list:       MutableState<List<JsonObject>>,
) { refreshing.value = true; runCatching { load(loading, app, list) }; refreshing.value = false }
