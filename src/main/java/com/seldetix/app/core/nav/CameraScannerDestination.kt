package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.search.CameraScannerScreen

// Camera scanner destination.
// Forwards onCapture(Uri) by navigating to ImageSearchResult with the captured photo as preview.
class CameraScannerDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Each capture pushes a new image search entry, passing the captured Uri as its string
        // form.
        CameraScannerScreen(
            nav = nav,
            onCapture = { uri ->
                nav.navigate(Nav.imageSearch(previewUri = uri.toString()))
            },
        )
    }
}
