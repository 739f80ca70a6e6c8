/*
 * Opens RefundApplyScreen for a back-stack entry, reading "order_id" from its arguments as an Int,
 * with 0 when the arguments bundle is null.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.refund.RefundApplyScreen

internal class RefundApplyDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        RefundApplyScreen(nav, e.arguments?.getInt("order_id") ?: 0)
    }
}
