package com.seldetix.app.feature.mine

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App

internal suspend fun refreshMine(
    refreshing: MutableState<Boolean>,
    app: App,
    couponCount: MutableIntState,
) {
    // Raised before loading so the indicator stays visible for the whole load.
    refreshing.value = true
    // Failures are swallowed; the refresh indicator is always reset afterwards.
    runCatching { load(app, couponCount) }
    refreshing.value = false
}
