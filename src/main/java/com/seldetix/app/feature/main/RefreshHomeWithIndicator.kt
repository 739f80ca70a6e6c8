package com.seldetix.app.feature.main

import androidx.compose.runtime.MutableState

internal suspend fun refreshHomeWithIndicator(
    vm: HomeViewModel,
    refreshing: MutableState<Boolean>,
) {
    // The indicator is set before refresh and cleared once refresh returns.
    refreshing.value = true
    vm.refresh()
    refreshing.value = false
}
