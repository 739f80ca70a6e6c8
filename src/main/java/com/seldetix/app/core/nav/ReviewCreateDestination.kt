/*
 * Opens ReviewCreateScreen for a back-stack entry, reading "order_id" and "goods_id" from its
 * arguments as Ints, with each falling back to 0 when the arguments bundle is null.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.review.ReviewCreateScreen

internal class ReviewCreateDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        ReviewCreateScreen(nav, e.arguments?.getInt("order_id") ?: 0, e.arguments?.getInt("goods_id") ?: 0)
    }
}
