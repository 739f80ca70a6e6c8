/*
 * Builds two private pieces of a goods detail page: a top card that hosts the detail menu, and a
 * bottom action bar. The footer gets its state holders (skuId, picIndex, num, skuMode) from the
 * caller and hands them unchanged to openSku, so the caller owns that state. The two purchase
 * buttons differ only in the mode string they pass.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

/**
 * Wraps GoodsDetailCardMenu in a thinly shadowed surface inside CompositionLocalLtr, and passes
 * nav, goodsName and the moreMenu flag straight through.
 */
@Composable
private fun GoodsDetailCard(nav: NavHostController, goodsName: String, moreMenu: MutableState<Boolean>) {
    Surface(color = cardBg(), shadowElevation = 0.5.dp) {
        CompositionLocalLtr {
            com.seldetix.app.feature.goods.GoodsDetailCardMenu(nav, goodsName, moreMenu)
        }
    }
}
@Composable
private fun GoodsDetailFooterCard(
    mid: Int, nav: NavHostController, app: App,
    shopName: String, goods: JsonObject, totalStock: Int,
    skus: List<JsonObject>, images: List<String>,
    skuId: MutableIntState, picIndex: MutableIntState, num: MutableIntState,
    skuMode: MutableState<String>,
) {
    Surface(color = cardBg(), shadowElevation = 8.dp) {
        // Padding for the navigation bar insets keeps the row above the system navigation bar on
        // edge-to-edge screens.
        Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // A mid of 0 is treated as having no shop, so the tap does nothing.
            FootIcon(Icons.Filled.Storefront, tr("shop")) { if (mid != 0) nav.navigate(Nav.shop(mid)) }
            // ensureLogin runs first because of the short-circuit &&, so the login check happens
            // even when mid is 0. Navigation follows only if it returns true.
            FootIcon(Icons.Filled.HeadsetMic, tr("service")) { if (ensureLogin(app, nav) && mid != 0) nav.navigate(Nav.chatRoom(mid, shopName, goods.i("id"))) }
            FootIcon(Icons.Filled.ShoppingCart, tr("cart")) { goCartTab(nav) }
            Spacer(Modifier.width(6.dp))
            // Both buttons use weight(1f), so they split the width left after the icons and
            // spacers equally.
            FootButton(tr("add_cart"), listOf(Color(0xFF4A90F7), brand), Modifier.weight(1f)) {
                // Any totalStock of zero or below shows the sold-out toast instead of the SKU
                // picker. Otherwise the picker opens in "cart" mode.
                if (totalStock <= 0) app.toast(tt("sold_out")) else openSku(skus, images, skuId, picIndex, num, skuMode, "cart")
            }
            Spacer(Modifier.width(6.dp))
            FootButton(tr("buy_now"), listOf(JdRedBright, JdRed), Modifier.weight(1f)) {
                // This is the same stock check as add-to-cart, but the picker opens in "buy" mode.
                if (totalStock <= 0) app.toast(tt("sold_out")) else openSku(skus, images, skuId, picIndex, num, skuMode, "buy")
            }
        }
    }
}
