/*
 * Builds the entries of an order card's overflow dropdown: view detail, contact the shop, copy the
 * order number and, for status 3 or 4, after-sale. Each click first sets moreOpen to false to
 * close the menu, then acts on fields of the order JSON. The invoke operator is an extension on
 * ColumnScope, so the caller must run it inside a column-scoped block such as a DropdownMenu's
 * content.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

internal class OrderCardMenuContent(
    private val nav: NavHostController,
    private val order: JsonObject,
    private val clipboard: ClipboardManager,
    private val app: App,
    private val status: Int,
    private val moreOpen: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(text = { Text(tr("view_detail")) }, onClick = {
            moreOpen.value = false
            nav.navigate(Nav.orderDetail(order.i("id")))
        })
        // When merchant_id reads as 0, the click only closes the menu and does not navigate
        // anywhere.
        DropdownMenuItem(text = { Text(tr("contact_service")) }, onClick = {
            moreOpen.value = false
            val mid = order.i("merchant_id")
            if (mid != 0) nav.navigate(Nav.chatRoom(mid, order.s("shop_name")))
        })
        DropdownMenuItem(text = { Text(tr("copy_order_no")) }, onClick = {
            moreOpen.value = false
            clipboard.setText(AnnotatedString(order.s("order_no")))
            app.toast(tt("copy_ok"))
        })
        // Only statuses 3 and 4 add this fourth entry; for any other status the menu has three
        // entries.
        if (status == 3 || status == 4) DropdownMenuItem(text = { Text(tr("after_sale")) }, onClick = {
            moreOpen.value = false
            app.toast(tt("dev_feature"))
        })
    }
}
