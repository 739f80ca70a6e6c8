/*
 * Shows the address screen for a back-stack entry, using the controller bound at construction.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.address.AddressScreen

class AddressDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // Only a pick value of 1 gives true; any other value, or no arguments bundle, gives false.
        val pick = (e.arguments?.getInt("pick") ?: 0) == 1
        AddressScreen(nav, pick)
    }
}
