/*
 * Returns the composable content lambda for this route; it ignores the back-stack entry and shows
 * DistributionScreen with the given navigation controller.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.distribution.DistributionScreen

internal fun DistributionDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DistributionScreen(nav)
}
