/*
 * Feeds WebViewScreen the url argument from the back-stack entry together with the controller.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.settings.WebViewScreen

// WebView destination; the "url" argument is URL-decoded before use.
class WebViewDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        val url = java.net.URLDecoder.decode(e.arguments?.getString("url") ?: "", "UTF-8")
        WebViewScreen(nav, url)
    }
}
