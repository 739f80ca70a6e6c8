/*
 * Sets the refreshing flag true around a single call to load, then clears it whether load returns
 * normally or throws.
 */
package com.seldetix.app.feature.cart

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal suspend fun refreshCartRetry(
    refreshing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    app: App,
    raw: MutableState<List<JsonObject>>,
    guess: MutableState<List<JsonObject>>,
    scope: CoroutineScope
) {
    refreshing.value = true
    // runCatching discards any exception from load so the reset below still runs and refreshing
    // cannot stay true.
    runCatching { load(loading, app, raw, guess, scope) }
    refreshing.value = false
}
