/*
 * Opens the settings sub-page named by the route, passing the decoded key and the controller to
 * SettingsPageScreen.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.SettingsPageScreen

// Settings page destination; the "key" argument falls back to "about".
class SettingsPageDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // A missing key becomes "about"; the next line then URL-decodes it as UTF-8, so "a%2Fb"
        // reaches the screen as "a/b".
        val key = e.arguments?.getString("key") ?: "about"
        SettingsPageScreen(nav, java.net.URLDecoder.decode(key, "UTF-8"))
    }
}
