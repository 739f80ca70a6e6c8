/*
 * Shows AIAssistantScreen as a navigation entry, passing along only the shared NavHostController;
 * the animation scope and the back-stack entry go unused.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.ai.AIAssistantScreen

// AI assistant destination.
class AIAssistantDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        AIAssistantScreen(nav)
    }
}
