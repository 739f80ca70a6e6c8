/*
 * Raises the refreshing flag for one view model refresh. runCatching swallows a failure, so the
 * flag is also cleared after one.
 */
package com.seldetix.app.feature.main

import androidx.compose.runtime.MutableState

internal suspend fun refreshHomeSafely(
    vm: HomeViewModel,
    refreshing: MutableState<Boolean>,
) {
    refreshing.value = true
    runCatching { vm.refresh() }
    refreshing.value = false
}
