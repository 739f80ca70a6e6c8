package com.seldetix.stub

import com.google.gson.JsonObject

fun Req.payOrder(): JsonObject = order().also { if (it.i("status") != 0) fail(t("该订单不是待付款状态", "بۇ زاكاز تۆلەش ھالىتىدە ئەمەس")) }

/**
 * Stand-in for WeChat Pay / Alipay: no payment service is reached, so the answer is always "unpaid" and nothing here
 * marks an order (or a deposit) paid. WeChat gets placeholder pay_params for the app's WeChatHelper; other methods are refused.
 */
fun Req.unpaid(no: String, amount: String): JsonObject {
    val m = p("method").ifEmpty { p("pay_method") }.ifEmpty { "wechat" }
    if (m != "wechat") fail(t("演示后端未接入该支付方式，订单仍为待付款", "بۇ تۆلەش ئۇسۇلى ئۇلانمىغان، زاكاز تۆلەنمىدى"))
    return jo("paid" to false, "status" to 0, "method" to m, "pay_amount" to amount, "pay_params" to jo("appId" to "", "partnerId" to "stub",
        "prepayId" to "stub-$no", "package" to "Sign=WXPay", "nonceStr" to no.takeLast(8), "timeStamp" to "${now()}", "sign" to "stub"))
}

fun standIns() = Routes.run {
    on("payment/pay", "order/pay") { val o = payOrder(); unpaid(o.s("order_no"), o.s("pay_amount")).put("order_id" to o.i("id"), "order_no" to o.s("order_no")) }
    on("payment/confirm") { val o = order(); jo("order_id" to o.i("id"), "status" to o.i("status"), "paid" to (o.i("status") in 1..3)) }
    on("payment/friend-pay") {
        val o = payOrder()
        jo("order_id" to o.i("id"), "order_no" to o.s("order_no"), "pay_amount" to o.s("pay_amount"), "paid" to false,
            "share_text" to t("帮我付一下这个订单吧：${o.s("order_no")}", "بۇ زاكازنى تۆلەپ بېرىڭ: ${o.s("order_no")}"))
    }
    on("merchant/deposit/pay") { val d = depositInfo(); unpaid("deposit${u.i("id")}", d.s("amount_yuan")).put("deposit" to d) }
    // Stand-in for WeChat login: WeChat's OAuth is not reachable here, so the exchange is refused with a message.
    pub("wx-auth/app-login") { fail(t("演示后端未接入微信登录，请使用手机号登录", "ئۈندىدار بىلەن كىرىش ئۇلانمىغان، يانفون نومۇرى بىلەن كىرىڭ")) }
}
