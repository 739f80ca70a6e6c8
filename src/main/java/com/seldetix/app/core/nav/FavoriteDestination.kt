/*
 * Returns the content lambda for the favorites route; no arguments are read from the entry, only
 * the controller is passed to FavoriteScreen.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.favorite.FavoriteScreen

internal fun FavoriteDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    FavoriteScreen(nav)
}
