/*
 * Shows the order list screen for the status argument of a back-stack entry, using the controller
 * bound at construction.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.order.OrderListScreen

class OrderListDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // An absent status is passed as an empty string.
        val status = e.arguments?.getString("status") ?: ""
        OrderListScreen(nav, status)
    }
}
