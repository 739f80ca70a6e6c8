package com.seldetix.app.feature.chat

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav

/** Opens an order detail for a non-zero order id. */
internal class OrderNavHandler(
    private val nav: NavHostController,
) : Function1<Int, Unit> {

    override operator fun invoke(id: Int) {
        // A 0 id is dropped, so no route is built for it.
        if (id != 0) nav.navigate(Nav.orderDetail(id))
    }
}
