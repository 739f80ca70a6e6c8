/*
 * Shows SignInScreen as a navigation entry, passing only the NavHostController; the animation
 * scope and back-stack entry stay unused.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.activity.SignInScreen

// Sign-in destination.
class SignInDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        SignInScreen(nav)
    }
}
