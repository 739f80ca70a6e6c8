/*
 * A suspend function object that requests the payment method list through
 * app.net.api.paymentMethods with q(), for use with call.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.q

// 获取支付方式列表
internal class PaymentMethodsCall(private val app: App) :
    suspend () -> com.seldetix.app.core.net.ApiResponse<List<com.google.gson.JsonElement>> {
    override suspend fun invoke() = app.net.api.paymentMethods(q())
}
