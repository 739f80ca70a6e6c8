/*
 * Renders MessageCenterScreen for this route, giving it only the shared NavHostController; neither
 * the animation scope nor the back-stack entry is read.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.message.MessageCenterScreen

// Message center destination.
class MessageCenterDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        MessageCenterScreen(nav)
    }
}
