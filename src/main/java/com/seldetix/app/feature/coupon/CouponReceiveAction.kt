/*
 * Builds a click handler that launches a new coroutine in scope on each call, claiming the coupon
 * and dropping it from center.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun couponReceiveAction(
    scope: CoroutineScope,
    app: App,
    coupon: JsonObject,
    center: MutableState<List<JsonObject>>,
): () -> Unit = { scope.launch { receiveAndRemove(app, coupon, center) } }
