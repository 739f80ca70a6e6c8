/*
 * Turns payment result codes from a flow into steps of a checkout that pays several orders in
 * turn, kept in payOrders, whose head is the order whose payment just finished. A zero code drops
 * that head and then either starts payment of the next order through WeChatHelper or, once none
 * remain, clears the queue and opens the last order's detail page. Any other code only shows a
 * toast.
 */
package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.wx.WeChatHelper

import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

internal class CheckoutFlowCollector(
    private val app: App,
    private val nav: NavHostController,
    private val payOrders: MutableState<List<Int>>,
    private val payMethod: MutableState<String>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An empty queue means no checkout is running, so any result that arrives is ignored.
        if (payOrders.value.isEmpty()) return
        // -2: payment cancelled by the user, any other non-zero code: failure
        if (value == -2) {
            app.toast(tt("cancel"))
            return
        }
        if (value != 0) {
            app.toast(tt("pay_fail"))
            return
        }
        // E.g. [7, 9] becomes [9] and order 9 is paid next, while [7] becomes empty.
        val remain = payOrders.value.drop(1)
        if (remain.isEmpty()) {
            val oid = payOrders.value.first()
            app.toast(tt("pay_ok"))
            payOrders.value = emptyList()
            // Pops back to main, keeping it, before the detail page is shown.
            nav.navigate(Nav.orderDetail(oid)) { popUpTo("main") { inclusive = false } }
            return
        }
        // Orders are paid one after another; start payment of the next pending one
        payOrders.value = remain
        // The queue already holds the next order, so a failed request only shows a toast.
        try {
            val pr = call { app.net.api.paymentPay(body("order_id" to remain.first(), "method" to payMethod.value, "channel" to "app")) }
            if (!WeChatHelper.pay(obj(pr, "pay_params") ?: JsonObject())) app.toast(tt("pay_fail"))
        } catch (e: Exception) {
            app.toast(e.message ?: "")
        }
    }
}
