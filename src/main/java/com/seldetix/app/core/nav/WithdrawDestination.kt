/*
 * Presents WithdrawScreen as a navigation entry, handing it only the NavHostController; the
 * animation scope and back-stack entry are ignored.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.wallet.WithdrawScreen

// Withdraw destination.
class WithdrawDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        WithdrawScreen(nav)
    }
}
