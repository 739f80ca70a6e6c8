/*
 * Returns the content lambda for the settings "about" route; SettingsAboutScreen receives the
 * controller, and no entry arguments are read.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.SettingsAboutScreen

internal fun SettingsAboutDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsAboutScreen(nav)
}
