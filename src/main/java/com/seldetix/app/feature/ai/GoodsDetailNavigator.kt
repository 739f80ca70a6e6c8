/*
 * Navigates to the goods detail route for any id except 0.
 */
package com.seldetix.app.feature.ai

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav

internal fun openGoodsDetail(
    nav: NavHostController,
    id: Int
): Unit {
    if (id != 0) {
        nav.navigate(Nav.goodsDetail(id))
    }
}
