/*
 * Draws the checkout footer, a totals column beside a gradient pay button, and sends a tap either
 * to the address picker or to a coroutine that submits the order. The caller's MutableState
 * holders pass unchanged through onPayClicked into submitCheckout, so the bar and the submit step
 * share the same state objects. The submitting flag controls both the button's enabled state and
 * its label.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every parameter after p is a state holder owned by the caller; the bar itself reads only
 * submitting and hands the rest on.
 */
@Composable
internal fun CheckoutPayBar(
    app: App,
    nav: NavHostController,
    scope: CoroutineScope,
    buyMode: Boolean,
    goodsId: String,
    skuId: Int,
    p: JsonObject,
    submitting: MutableState<Boolean>,
    chosenAddr: MutableState<JsonObject?>,
    remark: MutableState<String>,
    couponId: MutableIntState,
    buyNum: MutableIntState,
    payAmount: MutableState<String>,
    methods: MutableState<List<JsonObject>>,
    payMethod: MutableState<String>,
    payOrders: MutableState<List<Int>>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Totals are forced left-to-right so the figures keep their order under a
            // right-to-left locale.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                CheckoutPayTotals(p)
            }
        }
        // Keys cover only the plain values, and the state holders are captured by reference and
        // read at tap time, so current values are used. If the caller passes a new holder instance
        // while the keys stay equal, the lambda keeps the old one.
        val onClick = remember(app, nav, scope, buyMode, goodsId, skuId, p) {
            {
                onPayClicked(
                    app, nav, scope, chosenAddr, submitting, buyMode, goodsId, skuId, remark,
                    couponId, buyNum, p, payAmount, methods, payMethod, payOrders
                )
            }
        }
        Box(
            modifier = Modifier
                .width(150.dp)
                .height(42.dp)
                .clip(RoundedCornerShape(21.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFFFF6034), Color(0xFFEE0A24)))).clickable(enabled = !submitting.value, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                if (submitting.value) "..." else tr("online_pay"),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
            )
        }
    }
}

private fun onPayClicked(
    app: App,
    nav: NavHostController,
    scope: CoroutineScope,
    chosenAddr: MutableState<JsonObject?>,
    submitting: MutableState<Boolean>,
    buyMode: Boolean,
    goodsId: String,
    skuId: Int,
    remark: MutableState<String>,
    couponId: MutableIntState,
    buyNum: MutableIntState,
    p: JsonObject,
    payAmount: MutableState<String>,
    methods: MutableState<List<JsonObject>>,
    payMethod: MutableState<String>,
    payOrders: MutableState<List<Int>>
) {
    // With no address chosen, show a hint, open the address screen with true, and return without
    // launching a submission.
    if (chosenAddr.value == null) {
        app.toast(tt("add_address_tip"))
        nav.navigate(Nav.address(true))
        return
    }
    // The submission runs in the caller's scope, so its lifetime follows that scope and not this
    // click.
    scope.launch {
        submitCheckout(app, submitting, buyMode, goodsId, skuId, chosenAddr, remark, couponId, buyNum, p, payAmount, methods, payMethod, payOrders)
    }
}
