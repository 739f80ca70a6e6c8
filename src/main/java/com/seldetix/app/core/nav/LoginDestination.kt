/*
 * Returns the content lambda for the login route; the back-stack entry is ignored and LoginScreen
 * receives only the navigation controller.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.auth.LoginScreen

internal fun LoginDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LoginScreen(nav)
}
