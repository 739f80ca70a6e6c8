/*
 * Shows the current guess list in a lazy list item; clicking an entry opens its goods detail
 * screen.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.GuessBlock
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.CouponGuessItem(nav: NavHostController, guess: MutableState<List<JsonObject>>) {
    val list = guess.value
    // Keyed on nav, so the same lambda is reused across recompositions until the controller
    // instance changes.
    val onClick = remember(nav) { { id: Int -> nav.navigate(Nav.goodsDetail(id)) } }
    GuessBlock(list, onClick)
}
