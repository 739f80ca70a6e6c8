/*
 * Looks up the user's addresses, picks one, and posts the prize claim for the order, with a toast
 * for every outcome.
 */
package com.seldetix.app.feature.activity

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.getObjs
import com.seldetix.app.core.util.i
import kotlinx.coroutines.CancellationException

/**
 * 取选中的地址（addressId，来自地址页选择模式；没有则取默认，再没有则取第一个）提交 activityClaimPrize 领取奖品。
 * 没地址或订单无效就提示并返回，领取成功或失败都给出提示。
 */
suspend fun claimPrize(app: App, orderId: Int, addressId: Int? = null) {
    try {
        // Only the first 50 addresses are fetched, so an addressId outside them falls back to the
        // default.
        val addrs = getObjs(call { app.net.api.addressList(q("page" to 1, "limit" to 50)) })
        val addr = addrs.firstOrNull { it.i("id") == addressId } ?: addrs.firstOrNull { it.i("is_default") == 1 } ?: addrs.firstOrNull()
        // The orderId check runs after the address fetch, so an invalid order still costs one
        // request.
        if (addr == null || orderId <= 0) {
            app.toast(tt("need_addr_first")); return
        }
        // The claim is only attempted once an address is chosen.
        call { app.net.api.activityClaimPrize(body("order_id" to orderId, "address_id" to addr.i("id"))) }
        app.toast(tt("prize_claim_success"))
    } catch (e: Throwable) { if (e is CancellationException) throw e; app.toast(e.message ?: "领取失败") }
}
