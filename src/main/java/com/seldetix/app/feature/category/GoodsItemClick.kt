/*
 * Click callback for a goods item that navigates to the detail route built by Nav.goodsDetail from
 * the item's id field.
 */
package com.seldetix.app.feature.category

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

class GoodsItemClick(private val nav: NavHostController, private val goods: JsonObject): () -> Unit {
  override fun invoke() { nav.navigate(Nav.goodsDetail(goods.i("id"))) }
}
