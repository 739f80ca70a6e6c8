package com.seldetix.app.feature.main

import androidx.compose.runtime.MutableState

internal suspend fun refreshHomeWithIndicator(
    vm: HomeViewModel,
    refreshing: MutableState<Boolean>,
) {
    // The indicator is set before refresh and cleared once refresh ends, also when it throws.
    refreshing.value = true
    try { vm.refresh() } finally { refreshing.value = false }
}
