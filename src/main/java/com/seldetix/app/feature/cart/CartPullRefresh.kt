package com.seldetix.app.feature.cart

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Captures the cart state so a no-argument callback can run launchCartRefresh with the same six
 * references each call.
 */
class CartPullRefresh(
    private val scope: CoroutineScope,
    private val refreshing: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val app: App,
    private val raw: MutableState<List<JsonObject>>,
    private val guess: MutableState<List<JsonObject>>
) : () -> Unit {
    override fun invoke() {
        launchCartRefresh(scope, refreshing, loading, app, raw, guess)
    }
}
