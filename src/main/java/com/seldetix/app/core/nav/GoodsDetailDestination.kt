/*
 * Shows the goods detail screen for the id carried by a back-stack entry, using the controller
 * bound at construction.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.goods.GoodsDetailScreen

class GoodsDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // A missing id, or no arguments bundle, becomes an empty string.
        val id = e.arguments?.getString("id") ?: ""
        GoodsDetailScreen(nav, id)
    }
}
