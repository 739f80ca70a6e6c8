// Part of the stand-in for the app's backend: stand-ins for the outside services it can't reach (payment, WeChat login).
package com.seldetix.stub

import com.google.gson.JsonObject

// Stand-in for WeChat Pay / Alipay: no payment service is reached, so the answer is always "unpaid" and nothing here
// marks an order paid. WeChat gets placeholder pay_params for the app's WeChatHelper; other methods are refused.

fun Req.payOrder(): JsonObject = order().also { if (it.i("status") != 0) fail(t("该订单不是待付款状态", "بۇ زاكاز تۆلەش ھالىتىدە ئەمەس")) }

fun Req.unpaid(no: String, amount: String): JsonObject {
    val m = p("method").ifEmpty { p("pay_method") }.ifEmpty { "wechat" }
    if (m != "wechat") fail(t("演示后端未接入该支付方式，订单仍为待付款", "بۇ تۆلەش ئۇسۇلى ئۇلانمىغان، زاكاز تۆلەنمىدى"))
    return jo("paid" to false, "status" to 0, "method" to m, "pay_amount" to amount, "pay_params" to jo("appId" to "", "partnerId" to "stub",
        "prepayId" to "stub-$no", "package" to "Sign=WXPay", "nonceStr" to no.takeLast(8), "timeStamp" to "${now()}", "sign" to "stub"))
}

fun standIns() = Routes.run {
    on("payment/pay") { val o = payOrder(); unpaid(o.s("order_no"), o.s("pay_amount")).put("order_id" to o.i("id"), "order_no" to o.s("order_no")) }
    // Stand-in for WeChat login: WeChat's OAuth is not reachable here, so the exchange is refused with a message.
    pub("wx-auth/app-login") { fail(t("演示后端未接入微信登录，请使用手机号登录", "ئۈندىدار بىلەن كىرىش ئۇلانمىغان، يانفون نومۇرى بىلەن كىرىڭ")) }
}
