/*
 * Renders an order dialog's confirm button that closes the dialog and runs the chosen action on
 * the order held in dialogOrder. Cancel and confirm send the order id and then call onChanged,
 * while rebuy adds each item to the cart.
 */
package com.seldetix.app.feature.order

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OrderCardButton(
    scope: CoroutineScope,
    action: OrderDialog,
    app: App,
    onChanged: () -> Unit,
    items: List<JsonObject>,
    dialog: MutableState<OrderDialog>,
    dialogOrder: MutableState<JsonObject?>,
    confirmText: String,
) {
    // The dialog is set to NONE before the coroutine starts, so it closes even when the request
    // later fails.
    TextButton(onClick = {
        dialog.value = OrderDialog.NONE
        scope.launch {
            val order = dialogOrder.value
            val id = order?.i("id") ?: 0
            // A null order or a zero id ends the action with no request and no toast.
            if (id == 0) return@launch
            try {
                when (action) {
                    OrderDialog.CANCEL -> { call { app.net.api.orderCancel(body("id" to id)) }; app.toast(tt("cancel_ok")); onChanged() }
                    OrderDialog.CONFIRM -> { call { app.net.api.orderConfirm(body("id" to id)) }; app.toast(tt("confirm_ok")); onChanged() }
                    // runCatching swallows each cartAdd failure, so ok counts only the items that
                    // were added; with three items and one failure the toast shows 2.
                    OrderDialog.REBUY -> { var ok = 0; items.forEach { g -> runCatching { call { app.net.api.cartAdd(body("goods_id" to g.i("goods_id"), "sku_id" to g.i("sku_id"), "num" to g.i("num"))) }; ok++ } }; app.cartDirty++; app.refreshBadges(); app.toast(tt("cart_added") + ok + tt("items")) }
                    else -> {}
                }
            } catch (e: Exception) { app.toast(e.message ?: "") }
        }
    }) { Text(confirmText, color = brand, fontSize = 14.sp) }
}
