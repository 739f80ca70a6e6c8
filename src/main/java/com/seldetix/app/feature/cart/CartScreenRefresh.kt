package com.seldetix.app.feature.cart

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

// Failures from load are swallowed; the refreshing flag is always cleared afterwards.
internal suspend fun refreshCart(
    refreshing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    app: App,
    raw: MutableState<List<JsonObject>>,
    guess: MutableState<List<JsonObject>>,
    scope: CoroutineScope
) {
    // Raised before the suspending load so the indicator covers the whole load, separately from
    // the loading flag passed in.
    refreshing.value = true
    runCatching { load(loading, app, raw, guess, scope) }
    refreshing.value = false
}
