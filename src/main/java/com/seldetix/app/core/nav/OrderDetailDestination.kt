/*
 * Shows the order detail screen for the id argument of a back-stack entry, using the controller
 * bound at construction.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.order.OrderDetailScreen

class OrderDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // No id, or no arguments bundle, gives an empty string.
        val id = e.arguments?.getString("id") ?: ""
        OrderDetailScreen(nav, id)
    }
}
