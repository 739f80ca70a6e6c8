/*
 * Returns the content lambda for the merchant application route, showing MerchantApplyScreen with
 * the controller and reading no arguments from the entry.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.merchant.MerchantApplyScreen

internal fun MerchantApplyDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MerchantApplyScreen(nav)
}
