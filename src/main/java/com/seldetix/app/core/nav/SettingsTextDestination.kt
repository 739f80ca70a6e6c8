/*
 * Returns the content lambda for the settings text route, passing the controller and the entry's
 * type argument to SettingsTextScreen.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.SettingsTextScreen

/**
 * When the entry has no arguments or no type value, the screen opens with "faq".
 */
internal fun SettingsTextDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
    SettingsTextScreen(
      nav,
      e.arguments?.getString("type") ?: "faq")
}
