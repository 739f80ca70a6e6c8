/*
 * Holds the refreshing flag true while the view model refreshes; if refresh throws, the reset to
 * false is skipped.
 */
package com.seldetix.app.feature.category

import androidx.compose.runtime.MutableState

private class CategoryRefreshing(
    private val vm: CategoryViewModel,
    private val refreshing: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        refreshing.value = true
        vm.refresh()
        refreshing.value = false
    }
}
