/*
 * Click action that acts only in pick mode, handing its address to checkout through CheckoutBus
 * and then leaving the screen.
 */
package com.seldetix.app.feature.address

import androidx.navigation.NavHostController
import com.seldetix.app.feature.order.CheckoutBus
import com.google.gson.JsonObject

internal class PickAddressAction(
    private val pick: Boolean,
    val address: JsonObject,
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        if (pick) { CheckoutBus.picked = address; nav.popBackStack() }
    }
}
