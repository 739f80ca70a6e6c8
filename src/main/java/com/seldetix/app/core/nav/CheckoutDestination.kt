/*
 * Collects checkout arguments from a back-stack entry, with defaults for any that are missing, and
 * passes them to the checkout screen.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.order.CheckoutScreen
import java.net.URLDecoder

class CheckoutDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry) {
        val from = e.arguments?.getString("from") ?: "cart"
        // cart_ids 经 URL encode
        val cartIds = URLDecoder.decode(e.arguments?.getString("cart_ids") ?: "", "UTF-8")
        val goodsId = e.arguments?.getString("goods_id") ?: ""
        val skuId = e.arguments?.getInt("sku_id") ?: 0
        // The fallback 1 applies only when there is no arguments bundle; a bundle without num
        // gives getInt's default of 0.
        val num = e.arguments?.getInt("num") ?: 1
        CheckoutScreen(nav, from, cartIds, goodsId, skuId, num)
    }
}
