/*
 * Wraps one call to load between setting refreshing true and false, handing load the tab, status
 * and coupon list states to fill.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject

internal suspend fun refreshCoupons(
    refreshing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    tab: MutableState<String>,
    app: App,
    mineStatus: MutableState<String>,
    mine: MutableState<List<JsonObject>>,
    center: MutableState<List<JsonObject>>,
) {
    refreshing.value = true
    // Load failures are swallowed so the refresh indicator is always cleared.
    runCatching { load(loading, tab, app, mineStatus, mine, center) }
    refreshing.value = false
}
