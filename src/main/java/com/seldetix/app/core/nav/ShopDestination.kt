/*
 * Returns the content lambda for the shop route, passing the controller and the entry's id
 * argument to ShopScreen, or an empty string when id is absent.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.goods.ShopScreen

internal fun ShopDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
    ShopScreen(
      nav,
      e.arguments?.getString("id") ?: "")
}
