/*
 * Hosts ProfileEditScreen as a navigation entry with only the NavHostController passed in; route
 * arguments and the animation scope are not used.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.profile.ProfileEditScreen

// Profile edit destination.
class ProfileEditDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        ProfileEditScreen(nav)
    }
}
