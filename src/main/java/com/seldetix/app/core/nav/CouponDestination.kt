/*
 * Shows the coupon screen for a back-stack entry, passing the mode argument and the controller
 * bound at construction.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.coupon.CouponScreen

class CouponDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // Without a mode, "mine" is used.
        val mode = e.arguments?.getString("mode") ?: "mine"
        CouponScreen(nav, mode)
    }
}
