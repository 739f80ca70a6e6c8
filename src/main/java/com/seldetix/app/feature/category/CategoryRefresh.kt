/*
 * Suspending callable that only forwards to the view model's refresh.
 */
package com.seldetix.app.feature.category

private class CategoryRefresh(private val vm: CategoryViewModel) {
    suspend operator fun invoke() {
        vm.refresh()
    }
}
