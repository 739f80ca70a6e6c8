/*
 * Turns back-stack arguments into parameters for ImageSearchResultScreen: both string arguments
 * are URL-decoded as UTF-8, and the optional preview string is parsed into a Uri or left null.
 */
package com.seldetix.app.core.nav

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.search.ImageSearchResultScreen

// Image search result destination. Reads image_url + keyword args,
// preview_uri is optional.
class ImageSearchResultDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        // A missing argument becomes an empty string before decoding; decoding also turns '+' into
        // a space, so "red+shoe" arrives as "red shoe".
        val imageUrl = java.net.URLDecoder.decode(
            e.arguments?.getString("image_url") ?: "", "UTF-8"
        )
        val keyword = java.net.URLDecoder.decode(
            e.arguments?.getString("keyword") ?: "", "UTF-8"
        )
        val previewUri = e.arguments?.getString("preview_uri")
            ?.let { Uri.parse(it) }
        ImageSearchResultScreen(nav, imageUrl, keyword, previewUri)
    }
}
