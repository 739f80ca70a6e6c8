/*
 * Returns the content lambda for the main settings route, showing SettingsScreen with the
 * controller while ignoring the back-stack entry.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.SettingsScreen

internal fun SettingsDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen(nav)
}
