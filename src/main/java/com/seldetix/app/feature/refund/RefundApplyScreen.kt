/*
 * A Compose form collects a refund reason from a fixed dropdown, a typed amount and a remark for
 * one order, then submits them through RefundApi. The three inputs live in remembered state local
 * to the screen. On submit the amount is parsed, a coroutine tied to the composition calls apply,
 * and the screen pops the back stack on success or toasts the exception message on failure.
 */
package com.seldetix.app.feature.refund

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import kotlinx.coroutines.launch

@Composable fun RefundApplyScreen(nav: NavHostController, orderId: Int) {
    val app = App.get(); val scope = rememberCoroutineScope()
    // Starts empty and changes only when a dropdown item is picked, so it is either empty or one
    // of the reasons entries.
    var reason by remember { mutableStateOf("") }
    var remark by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }

    // The list order is the order the menu shows, and the chosen entry is stored verbatim as the
    // reason.
    val reasons = listOf("商品质量问题", "不喜欢/效果不好", "尺寸/规格不符", "发错货/少发货", "其他原因")
    // Opened by clicking the reason text; closed by dismissing the menu or by picking an item.
    var expanded by remember { mutableStateOf(false) }

    PageScaffold("申请退款", onBack = { nav.popBackStack() }) {
        Column(Modifier.fillMaxSize().background(bgGray).padding(16.dp).verticalScroll(rememberScrollState())) {
            Text(tr("refund_reason"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Box {
                // While reason is empty, placeholder text in the sub colour stands in for the
                // missing choice.
                Text(if(reason.isEmpty()) "请选择" else reason, color = if(reason.isEmpty()) textSub else textMain, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(cardBg()).clickable{expanded=true}.padding(14.dp))
                DropdownMenu(expanded = expanded, onDismissRequest = {expanded=false}) {
                    reasons.forEach { r -> DropdownMenuItem(text = {Text(r)}, onClick = {reason=r; expanded=false}) }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(tr("refund_amount"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // The amount stays raw text until submit. The "¥" icon is display only and never part
            // of the parsed value.
            OutlinedTextField(amount, {amount=it}, modifier = Modifier.fillMaxWidth(), leadingIcon = { Text("¥") }, singleLine = true)
            Spacer(Modifier.height(16.dp))
            Text(tr("refund_remark"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(remark, {remark=it}, modifier = Modifier.fillMaxWidth().height(100.dp), placeholder = { Text("说明问题，等待审核") })
            Spacer(Modifier.height(24.dp))
            Button(onClick = { val amt = amount.toDoubleOrNull() ?: return@Button app.toast(tt("amount_error")); scope.launch { try { app.refund.apply(orderId, RefundDto(0,0,orderId,0,reason,amt,0,remark)); nav.popBackStack() } catch(e:Exception){ app.toast(e.message ?: "") } } }, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(containerColor = brand)) { Text("提交申请") }
        }
    }
}

/** 退款申请参数（id / user_id 由服务端填写，传 0）。 */
data class RefundDto(val id: Int, val userId: Int, val orderId: Int, val orderItemId: Int, val reason: String, val amount: Double, val status: Int, val remark: String)

/** app.refund.apply: POST refund/apply {order_id, reason, amount, remark}. */
internal val App.refund get() = RefundApi(this)
/**
 * The App.refund getter builds a new RefundApi on every access. The instance holds only the app
 * reference and reaches the network through app.net.api.
 */
internal class RefundApi(private val app: App) {
    /**
     * Only the orderId argument and the reason, amount and remark of dto go into the body. The
     * dto's id, userId, orderId, orderItemId and status are ignored, and the function returns
     * whatever call yields.
     */
    suspend fun apply(orderId: Int, dto: RefundDto) =
        call { app.net.api.refundApply(body("order_id" to orderId, "reason" to dto.reason, "amount" to dto.amount, "remark" to dto.remark)) }
}
