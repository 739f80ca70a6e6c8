/*
 * Suspends until the view model's refresh finishes, and any exception it throws reaches the
 * caller.
 */
package com.seldetix.app.feature.main

internal suspend fun refreshHome(
    vm: HomeViewModel,
) {
    vm.refresh()
}
