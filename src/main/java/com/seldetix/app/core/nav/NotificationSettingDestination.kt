/*
 * Returns the content lambda for the notification settings route; NotificationSettingScreen gets
 * the navigation controller, and the back-stack entry's arguments go unused.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.NotificationSettingScreen

internal fun NotificationSettingDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NotificationSettingScreen(nav)
}
