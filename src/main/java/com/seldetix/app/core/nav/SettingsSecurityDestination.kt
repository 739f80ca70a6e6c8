/*
 * Returns the content lambda for the security settings route; SettingsSecurityScreen receives only
 * the controller, and entry arguments go unread.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.SettingsSecurityScreen

internal fun SettingsSecurityDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsSecurityScreen(nav)
}
