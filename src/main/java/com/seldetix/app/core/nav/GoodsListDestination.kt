package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.goods.GoodsListScreen
import java.net.URLDecoder

class GoodsListDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        val keyword = URLDecoder.decode(e.arguments?.getString("keyword") ?: "", "UTF-8")
        val categoryId = e.arguments?.getString("category_id") ?: ""
        // keyword, title and image_url arrive URL-encoded and are decoded, turning '+' into a space;
        // category_id passes raw. Missing arguments become empty strings.
        val title = URLDecoder.decode(e.arguments?.getString("title") ?: "", "UTF-8")
        val imageUrl = URLDecoder.decode(e.arguments?.getString("image_url") ?: "", "UTF-8")
        GoodsListScreen(nav, keyword, categoryId, title, imageUrl)
    }
}
