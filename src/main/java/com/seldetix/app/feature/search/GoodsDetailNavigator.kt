/*
 * Turns a goods id into navigation to that goods' detail route, for use as a click callback.
 */
package com.seldetix.app.feature.search

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav

internal class GoodsDetailNavigator(
    private val nav: NavHostController
) : (Int) -> Unit {
    override fun invoke(goodId: Int) {
        nav.navigate(Nav.goodsDetail(goodId))
    }
}
