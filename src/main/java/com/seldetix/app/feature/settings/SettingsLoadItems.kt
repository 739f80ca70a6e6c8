package com.seldetix.app.feature.settings

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

private suspend fun loadSettingsItems(
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    app: App,
    items: MutableState<List<JsonObject>>
) {
    // Passes the loading, failed and items states unchanged to load.
    load(loading, failed, app, items)
}
