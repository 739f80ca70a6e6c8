/*
 * Fetches payment methods into methods, picks a default payMethod, then opens the payment sheet
 * through payShow.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.s
import com.seldetix.app.core.util.toObjs
import com.google.gson.JsonObject

// 加载支付方式后默认选中第一项（无则 wechat），并显示支付弹窗
internal class LoadPaymentMethodsAction(
    private val app: App,
    private val methods: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val payMethod: androidx.compose.runtime.MutableState<String>,
    private val payShow: androidx.compose.runtime.MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            methods.value = call(PaymentMethodsCall(app)).toObjs()
        } catch (e: Throwable) {
        }
        // This runs even when the fetch threw, using whatever list methods still holds, and an
        // empty list yields "wechat".
        payMethod.value = methods.value.firstOrNull()?.s("code") ?: "wechat"
        payShow.value = true
    }
}
