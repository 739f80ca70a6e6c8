/*
 * Click handler that opens the goods detail screen for this favorite's goods_id, which is read on
 * each click.
 */
package com.seldetix.app.feature.favorite

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal class OpenGoodsDetail(
    private val nav: NavHostController,
    private val f:   JsonObject,
) : () -> Unit {
    override fun invoke() { nav.navigate(Nav.goodsDetail(f.i("goods_id"))) }
}
