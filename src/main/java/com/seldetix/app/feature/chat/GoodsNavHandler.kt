/*
 * Opens the goods detail screen for a tapped goods id.
 */
package com.seldetix.app.feature.chat

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav

internal class GoodsNavHandler(
    private val nav: NavHostController,
) : Function1<Int, Unit> {

    override operator fun invoke(id: Int) {
        // An id of 0 is skipped, so no navigation happens.
        if (id != 0) nav.navigate(Nav.goodsDetail(id))
    }
}
