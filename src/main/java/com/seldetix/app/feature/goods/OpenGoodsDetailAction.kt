/*
 * Zero-argument callback holding a controller and a goods object; each invoke navigates to the
 * route that Nav.goodsDetail builds from goods.i("id").
 */
package com.seldetix.app.feature.goods

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

class OpenGoodsDetailAction(
    private val nav: NavHostController,
    private val goods: JsonObject,
) : Function0<Unit> {
    override fun invoke() {
        nav.navigate(Nav.goodsDetail(goods.i("id")))
    }

}
