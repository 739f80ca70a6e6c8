/*
 * Returns the content lambda for the history route, showing HistoryScreen with the given
 * controller and leaving the back-stack entry's arguments unused.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.history.HistoryScreen

internal fun HistoryDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HistoryScreen(nav)
}
