/*
 * Shows the splash screen as a navigation destination.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.splash.SplashScreen

/**
 * 各 destination 的 lambda 抽取。
 *
 * 每个类构造时绑定 NavHostController,invoke 时只透传 scope + backStackEntry。
 */
class SplashDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // No route arguments reach the splash screen; it receives only the controller.
        SplashScreen(nav)
    }
}
