/*
 * Returns the content lambda for the rank route, passing only the navigation controller to
 * RankScreen and ignoring the back-stack entry.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.rank.RankScreen

internal fun RankDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    RankScreen(nav)
}
