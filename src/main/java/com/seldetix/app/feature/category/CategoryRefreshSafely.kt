/*
 * Raises the refreshing flag around the view model's refresh; runCatching swallows any failure, so
 * the flag still returns to false afterwards.
 */
package com.seldetix.app.feature.category

import androidx.compose.runtime.MutableState

private class CategoryRefreshSafely(
    private val refreshing: MutableState<Boolean>,
    private val vm: CategoryViewModel,
) {
    suspend operator fun invoke() {
        refreshing.value = true
        runCatching { vm.refresh() }
        refreshing.value = false
    }
}
