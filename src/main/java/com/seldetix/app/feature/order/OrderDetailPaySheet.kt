/*
 * Renders the body of the pay-now sheet: the amount due, a radio list of payment methods and a pay
 * button. Picking a row writes that method's code into payMethod. The button launches payOrder in
 * the caller's scope and passes the caller-owned states through unchanged. The paying flag both
 * disables the button and swaps its label for a spinner.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Bottom-sheet body for the "Pay now" payment method picker. */
@Composable
internal fun ColumnScope.PaySheetContent(
    o: JsonObject,
    scope: CoroutineScope,
    app: App,
    id: String,
    methods: MutableState<List<JsonObject>>,
    payMethod: MutableState<String>,
    paying: MutableState<Boolean>,
    payShow: MutableState<Boolean>,
    order: MutableState<JsonObject?>,
    items: MutableState<List<JsonObject>>,
    failed: MutableState<Boolean>,
) {
    Column(
        Modifier
            .padding(20.dp)
    ) {
        Text(tr("pay_now"), fontWeight = FontWeight.Bold, fontSize = 17.sp)
        Spacer(Modifier.height(6.dp))
        // The amount shown falls back to total_amount whenever payable_amount comes back empty.
        // For example, payable "" and total "12.50" shows 12.50.
        val payable = o.s("payable_amount")
        PriceText(payable.ifEmpty { o.s("total_amount") }, Modifier, 28)
        Spacer(Modifier.height(10.dp))
        // Fall back to WeChat Pay when the server sent no payment methods
        val pm = methods.value.ifEmpty {
            // This fallback list is rebuilt on every recomposition and never written into methods.
            // It also does not set payMethod, so no row shows as selected until one is tapped
            // unless payMethod already holds "wechat".
            listOf(
                JsonObject().apply {
                    addProperty("code", "wechat")
                    addProperty("name", tr("wechat_pay"))
                }
            )
        }
        pm.forEach { m ->
            val code = m.s("code")
            // Both the whole row and its RadioButton set the same code, so a tap anywhere on the
            // row selects it. Selection compares by code, so two methods sharing a code would
            // highlight together.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { payMethod.value = code }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
            ) {
                // Only the code "wechat" gets the first glyph; every other code gets the second.
                Text(if (code == "wechat") "\uD83D\uDC9A" else "\uD83D\uDCB0", fontSize = 20.sp)
                Spacer(Modifier.width(10.dp))
                Text(m.s("name"), fontSize = 14.sp, modifier = Modifier.weight(1f))
                RadioButton(
                    selected = payMethod.value == code,
                    onClick = { payMethod.value = code }
                )
            }
        }
        // The button takes clicks only while paying is false. Whatever payMethod holds at tap time
        // is what payOrder receives, including an empty or unselected value.
        Button(
            onClick = { scope.launch { payOrder(app, paying, o, payMethod, payShow, id, order, items, failed) } },
            enabled = !paying.value,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF07C160))
        ) {
            if (paying.value) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(18.dp))
            else Text(tr("go_pay"), color = Color.White)
        }
        Spacer(Modifier.height(12.dp))
    }
}
