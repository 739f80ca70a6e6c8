package com.seldetix.app.feature.distribution

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

private suspend fun refreshDistribution(
    app: App,
    refreshing: MutableState<Boolean>,
    info: MutableState<JsonObject?>,
) {
    refreshing.value = true
    // Failures are swallowed here, so refreshing is always reset afterwards.
    runCatching { load(app, info) }
    refreshing.value = false
}
