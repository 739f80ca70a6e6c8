/*
 * Renders ReviewMineScreen for this route, handing it only the shared NavHostController; the
 * back-stack entry and animation scope are left unread.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.review.ReviewMineScreen

// Review mine destination.
class ReviewMineDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ReviewMineScreen(nav)
    }
}
