/*
 * Navigates to a raw route string and ignores blank ones.
 */
package com.seldetix.app.feature.ai

import androidx.navigation.NavHostController

internal fun openRoute(
    nav: NavHostController,
    r: String
): Unit {
    if (r.isNotBlank()) nav.navigate(r)
}
