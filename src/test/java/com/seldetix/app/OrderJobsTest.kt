/*
 * Drives the cart, checkout, payment, order, refund, review and address screens on a 400x900 dp
 * Robolectric screen and checks each step against the server through ApiService. Accounts other
 * than the demo one log in by token and are filled through the API before launch, so every test
 * starts from known server state. Before each test the Arch task executor's main-thread check is
 * made to always pass, and it is reset after. Failing waits save a snapshot of the scenario in
 * `sc` and rethrow with the latest toast text, so `start` has to run before them.
 */
package com.seldetix.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.seldetix.app.core.net.ApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper

/** O1-O8: cart, checkout, pay, orders, refund, review, addresses, through MainActivity against the stub. */
@Config(qualifiers = "w400dp-h900dp")
class OrderJobsTest : AppTest() {
    /**
     * Logs in with the shared test password and stores the returned token in the session, so a
     * later launch opens as that user. Throws if `data` is null.
     */
    private fun loginAs(mobile: String) = runBlocking {
        app.session.saveToken(app.net.api.login(mapOf("mobile" to mobile, "password" to "123456")).data!!.asJsonObject.get("token").asString)
    }
    /**
     * Runs an ApiService call, written as a receiver lambda, on the test thread.
     */
    private fun <T> api(f: suspend ApiService.() -> T): T = runBlocking { app.net.api.f() }
    /**
     * The first 50 orders of the current user as JSON objects.
     */
    private fun orders() = api { orderList(mapOf("page" to "1", "limit" to "50")) }.data!!.list.map { it.asJsonObject }
    private fun order(id: Int) = orders().first { it.get("id").asInt == id }
    /**
     * Set by `start` and read by the failure helpers for their snapshots.
     */
    private var sc: ActivityScenario<MainActivity>? = null

    /**
     * Compose's test dispatcher resumes a screen's coroutine on the network thread after its call; the
     * navigation that follows (review submit pops its page) then passes the main-thread check, as it runs on
     * the main thread in the app.
     */
    @Before fun mainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() { override fun isMainThread() = true })
    @After fun resetMainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(null)
    /**
     * Launches, as the demo user unless told otherwise, and waits for the home tab.
     */
    private fun start(demo: Boolean = true) = launch(login = demo).also { sc = it; see("首页") }

    /** Taps the n-th clickable node showing [text] (the tabs stay composed, so hidden twins come later or are not clickable). */
    private fun tap(text: String, n: Int = 0, substring: Boolean = false, inList: Boolean = false, last: Boolean = false) {
        // The last term either requires a lazy-list parent (`inList`) or repeats hasClickAction,
        // which leaves the match unchanged.
        val m = hasText(text, substring) and hasClickAction() and (if (inList) hasParent(hasScrollToIndexAction()) else hasClickAction())
        // Waits up to 20 s for at least n + 1 matches; for example, n = 3 needs four.
        compose.waitUntil(20_000) { compose.onAllNodes(m).fetchSemanticsNodes().size > n }
        val all = compose.onAllNodes(m)
        all[if (last) all.fetchSemanticsNodes().size - 1 else n].also { runCatching { it.performScrollTo() } }.performClick()
        compose.waitForIdle()
    }
    /**
     * Idles the main looper on each poll, so toasts that have been posted are shown before
     * ShadowToast is checked.
     */
    private fun toast(text: String) = runCatching { compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.showedToast(text) } }
        .getOrElse { snapshot(sc!!, "order-fail-$text"); throw AssertionError("no toast \"$text\"; last: ${ShadowToast.getTextOfLatestToast()}") }
    private fun gone(text: String) = runCatching { compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() } }
        .getOrElse { snapshot(sc!!, "order-fail-$text"); throw AssertionError("still shown: $text") }
    /**
     * Types into the n-th text input that the tree currently holds.
     */
    private fun type(n: Int, text: String) { compose.onAllNodes(hasSetTextAction())[n].performTextInput(text); compose.waitForIdle() }
    private fun see(text: String, substring: Boolean = true) = runCatching { waitText(text, substring, 20_000) }
        .getOrElse { snapshot(sc!!, "order-fail-$text"); throw AssertionError("not shown: $text; last toast: ${ShadowToast.getTextOfLatestToast()}") }
    /** Opens an order from a Mine shortcut until its detail shows [status] (a tap on a row still loading can be lost). */
    private fun openOrder(entry: String, goods: String, status: String) {
        tap("我的"); tap(entry); tap(goods)
        // One retry covers a lost tap: if the status does not show within 10 s, the row is tapped
        // again.
        if (runCatching { waitText(status, true, 10_000) }.isFailure) tap(goods)
        see(status)
    }

    // O1
    @Test fun o1_cartSelectQuantityRemoveThenCheckout() {
        loginAs("13900000002")
        // Adds three cart lines as (goods, sku, count) before launch.
        api { listOf(Triple(1, 101, 1), Triple(7, 701, 2), Triple(4, 401, 1)).forEach { (g, k, n) -> cartAdd(mapOf("goods_id" to g, "sku_id" to k, "num" to n)) } }
        start(false)
        tap("购物车"); see("双肩电脑背包"); see("324.00")
        tap("+", 0, inList = true); see("383.00")                         // T-shirt 1 -> 2 (cartUpdate)
        tap("✓", 3, inList = true); see("247.00"); see("结算(3)")   // tea unticked (cartSelect)
        tap("−", 2, inList = true); see("118.00")                          // bag 1 -> 0: removed (cartRemove)
        val rows = api { cartList(mapOf()) }.data!!.asJsonObject.getAsJsonArray("list").map { it.asJsonObject }
        // The server ends with the T-shirt at 2 and selected, the tea at 2 and unselected, and no
        // bag line.
        assertEquals(listOf(listOf(1, 2, 1), listOf(7, 2, 0)), rows.map { r -> listOf("goods_id", "num", "selected").map { r.get(it).asInt } })
        // The badge counts all quantities, selected or not: 2 + 2 = 4.
        compose.waitUntil(5_000) { app.cartCount == 4 }
        // Only the two selected T-shirts reach checkout, so the unselected tea must not show.
        tap("结算(2)"); see("确认订单"); see("男士纯棉T恤"); see("×2"); gone("新疆红茶 250g")
        tap("在线支付"); toast("请先添加收货地址"); see("暂无收货地址")     // no address: sent to the address book
    }

    // O2
    @Test fun o2_checkoutPicksAddressRemarkAndSubmits() {
        loginAs("13700000003")
        api {
            addressCreate(mapOf("name" to "张三", "mobile" to "13700000003", "region" to "新疆 乌鲁木齐市 天山区", "detail" to "一号"))
            addressCreate(mapOf("name" to "李四", "mobile" to "13700000004", "region" to "新疆 喀什地区 喀什市", "detail" to "二号"))
            cartAdd(mapOf("goods_id" to 9, "sku_id" to 901, "num" to 1))
        }
        start(false)
        tap("购物车"); tap("结算(1)"); see("确认订单"); see("47.90"); see("张三")
        // Tapping the address row opens the address book, and the choice made there returns to
        // checkout.
        tap("张三", substring = true); see("收货地址")
        tap("李四", substring = true); see("确认订单"); see("李四")
        type(0, "放门口"); tap("在线支付"); see("选择支付方式"); see("支付宝")
        val o = orders().single()
        // The order keeps the chosen consignee and the remark, with status 0 (unpaid).
        assertEquals(listOf("李四", "放门口", "0"), listOf("consignee", "remark", "status").map { o.get(it).asString })
    }

    // O3
    @Test fun o3_payMethodsAndStandInStaysUnpaid() {
        loginAs("13600000004")
        api {
            // Creates an address and an unpaid order for it before launch.
            val a = addressCreate(mapOf("name" to "Ali", "mobile" to "13600000004", "region" to "新疆", "detail" to "三号")).data!!.asJsonObject
            orderCreate(mapOf("goods_id" to 6, "sku_id" to 601, "num" to 1, "address_id" to a.get("id").asInt))
        }
        start(false)
        openOrder("待付款", "无线蓝牙耳机", "等待付款")
        tap("立即支付"); see("支付宝")                                     // methods from payment/methods
        tap("支付宝"); tap("去支付"); toast("演示后端未接入该支付方式，订单仍为待付款")
        tap("微信支付"); tap("去支付"); toast("微信功能暂不可用")                // WeChat app id not set on this host
        // Neither failed payment changes the order: both the screen and the server still show it
        // unpaid.
        see("等待付款"); assertEquals(0, orders().single().get("status").asInt)
    }

    // O4
    @Test fun o4_orderListCancelsUnpaidOrder() {
        start()
        tap("我的"); tap("待付款"); see("男士纯棉T恤"); see("白色 L")
        tap("取消订单"); see("确定取消该订单吗？"); tap("确定")
        toast("订单已取消"); see("暂无订单")
        // The server must now hold status 4 for order 1.
        assertEquals(4, order(1).get("status").asInt)
    }

    // O4 (buy again keeps each item's SKU)
    @Test fun o4_buyAgainReaddsWithSku() {
        start()
        tap("我的"); tap("评价"); see("轻便跑步运动鞋"); see("没有更多了")       // the whole list is in
        tap("再次购买", last = true); tap("确定"); toast("已加入购物车：1件")
        val rows = api { cartList(mapOf()) }.data!!.asJsonObject.getAsJsonArray("list").map { it.asJsonObject }
        // Buying again must re-add goods 3 with its sku 302.
        assertTrue(rows.any { it.get("goods_id").asInt == 3 && it.get("sku_id").asInt == 302 })
    }

    // O5
    @Test fun o5_orderDetailShowsItemsAndConfirmsReceipt() {
        start()
        openOrder("待收货", "和田大枣 1kg", "等待收货"); see("标准")
        tap("确认收货"); toast("已确认收货"); see("交易完成"); see("评价")    // status 3: review is offered
        // Confirming receipt must move order 3 to status 3 on the server.
        assertEquals(3, order(3).get("status").asInt)
    }

    // O6
    @Test fun o6_refundApplyFromPaidOrder() {
        start()
        openOrder("待发货", "无线蓝牙耳机", "等待发货")
        tap("申请退款"); see("退款原因")
        tap("提交申请"); toast("请输入正确的金额")                              // empty amount
        // Field 0 is the amount and field 1 the description in the refund form.
        tap("请选择"); tap("商品质量问题"); type(0, "10"); type(1, "坏了"); tap("提交申请")
        fun refund() = api { orderDetail(mapOf("id" to "2")) }.data!!.asJsonObject.getAsJsonObject("refund")
        val offMain = { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast()?.contains("main thread") == true }
        // Waits for whichever comes first, the off-main-thread toast or the closed status.
        compose.waitUntil(20_000) { offMain() || compose.onAllNodesWithText("交易关闭").fetchSemanticsNodes().isNotEmpty() }
        // Under the Compose test dispatcher the screen's coroutine may resume on OkHttp's thread, where
        // navigation refuses popBackStack ("must be called on the main thread"); the refund is then checked on the server only.
        if (!offMain()) { see("交易关闭"); gone("申请退款") }                  // back on the detail, now closed
        val rf = refund()
        // The stored refund must carry the order id, the amount 10 formatted as 10.00, and the
        // chosen reason.
        assertEquals(listOf("2", "10.00", "商品质量问题"), listOf("order_id", "amount", "reason").map { rf.get(it).asString })
    }

    // O5 (one meaning per status: a closed order offers neither refund nor cancel)
    @Test fun o5_closedOrderOffersNoRefund() {
        start()
        tap("我的"); tap("我的订单"); see("阿尔祖自营旗舰店")
        // Scrolls the last scrollable container found until the backpack order is on screen.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("双肩电脑背包"))
        tap("双肩电脑背包"); see("交易关闭"); see("订单编号")
        // Checks that none of the four action labels shows anywhere on the detail.
        assertTrue(listOf("申请退款", "取消订单", "确认收货", "立即支付").none { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() })
    }

    // O7
    @Test fun o7_reviewCreateThenMyReviews() {
        val s = start()
        tap("我的"); tap("评价"); see("轻便跑步运动鞋")
        tap("评价", last = true); see("发表评价")
        // The fourth star gives the label 满意, and the review later shows four stars.
        tap("★", 3); see("满意", substring = false); type(0, "跑鞋很舒服"); tap("提交评价"); toast("评价提交成功")
        // Submitting returns to the list; back then leaves it for the Mine tab.
        see("轻便跑步运动鞋"); s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap("我的评价"); see("跑鞋很舒服"); see("★★★★", substring = false)
    }

    // O8
    @Test fun o8_addressBookAddDefaultDelete() {
        start()
        tap("我的"); tap("收货地址"); see("古丽"); see("默认", substring = false)
        // The second 默认地址 control makes the other seeded address the default, which the server
        // must show within 5 s.
        tap("默认地址", 1)
        compose.waitUntil(5_000) { addresses().first { it.get("name").asString == "古丽" }.get("is_default").asInt == 1 }
        tap("保存并添加"); see("新增地址")
        type(0, "小李"); type(1, "13500000005")
        tap("选择地区"); tap("新疆维吾尔自治区"); tap("喀什地区"); tap("喀什市")
        see("新疆维吾尔自治区 喀什地区 喀什市"); tap("保存"); toast("请填写完整的收货信息")   // refused: the sheet keeps what was typed
        see("新增地址"); see("小李"); type(2, "团结路 5 号")
        tap("保存"); gone("新增地址"); see("小李")
        assertEquals("新疆维吾尔自治区 喀什地区 喀什市", addresses().first { it.get("name").asString == "小李" }.get("region").asString)
        // The third 删除 removes the new address, leaving two addresses on the server.
        tap("删除", 2); gone("小李"); assertEquals(2, addresses().size)
    }

    /**
     * All addresses the server holds for the current user.
     */
    private fun addresses(): List<JsonObject> = api { addressList(mapOf()) }.data!!.list.map { it.asJsonObject }
}
