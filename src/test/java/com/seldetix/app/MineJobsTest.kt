/*
 * Runs the Mine-tab flows (coupons, favourites, distribution, withdrawal, merchant application,
 * lottery and sign-in) through helpers from JobsBase. After each UI step it confirms the result on
 * screen, and where it matters through an API call to the stub. Tests that change state shared by
 * the whole stub, such as removing a route or reweighting prizes, restore it in a finally block so
 * later tests see the seeded setup. Tests that need a user with no history log in a separate fresh
 * account instead of the demo user.
 */
package com.seldetix.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.filter
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.getObjs
import com.seldetix.stub.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Mine jobs U2-U8 (coupons, favourites, distribution, withdraw, merchant, lottery, sign-in) against the stub. */
class MineJobsTest : JobsBase() {

    /**
     * Ids of the coupons the logged-in user holds, read from the `list` array of couponMine.
     */
    private fun myCoupons() = api { call { app.net.api.couponMine(q()) } }.asJsonObject.getAsJsonArray("list").map { it.asJsonObject.get("coupon_id").asInt }

    // U2
    @Test fun u2_couponsByStatusReceiveInCentreAndGuess() {
        openMine()
        click("优惠券")
        // Switching to the used tab must replace the unused list, so the unused coupon has to
        // disappear.
        waitText("满99减10"); click("已使用"); waitText("满50享9折"); gone("满99减10")
        click("领券中心"); waitText("满299减30")
        click("领取", index = 3)                                  // the 满299减30 card
        // A received coupon leaves the centre's list, and its id 4 must then appear among the
        // user's own coupons.
        gone("满299减30")
        assertTrue(4 in myCoupons())
        swipeTo("猜你喜欢"); waitText("男士休闲衬衫")
    }

    // U2: a coupon already held shows the server's refusal and stays listed
    @Test fun u2_receivingAHeldCouponShowsServerMessage() {
        openMine()
        click("优惠券"); click("领券中心"); waitText("无门槛5元券")
        click("领取", index = 1)
        // The refusal is the server's message shown as a toast; the coupon itself stays listed.
        toast("已领取过该券")
        assertTrue(has("无门槛5元券"))
    }

    // U3
    @Test fun u3_favouritesOpenAndRemove() {
        openMine()
        click("我的收藏"); waitText("和田大枣 1kg")
        click("轻便跑步运动鞋"); waitText("加入购物车"); back()
        // Finds the clickable row holding the product and taps its first clickable child; the row
        // must then disappear.
        compose.onNode(hasClickAction() and hasText("和田大枣 1kg", substring = true)).onChildren().filter(hasClickAction()).onFirst().performClick()
        gone("和田大枣 1kg")
        // The server's first 50 favourites must no longer include goods id 9.
        val left = api { call { app.net.api.favoriteList(q("page" to 1, "limit" to 50)) } }.let { getObjs(it) }.map { it.get("goods_id").asInt }
        assertFalse(9 in left)
    }

    // U3: with no favourites the guess block shows and opens a goods
    @Test fun u3_emptyFavouritesShowGuessBlock() {
        // A fresh account has no favourites, so the empty state and the guess block both show.
        loginFresh("13700000013"); scenario = launch(); tab(); waitText("用户0013")
        click("我的收藏"); waitText("暂无内容"); waitText("猜你喜欢")
        click("男士休闲衬衫"); waitText("加入购物车")
    }

    // U4
    @Test fun u4_distributionOverview() {
        openMine()
        click("分销中心"); waitText("¥35.60")
        waitText("¥128.60"); waitText("累计佣金")
        // a pull while the server fails keeps the overview and says why
        val route = synchronized(stub.st) { Routes.map.remove("distribution/info")!! }
        try {
            // A downward swipe from 35% to 90% of the root's height starts pull-to-refresh.
            compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeDown(height * 0.35f, height * 0.9f) }
            // The toast carries the stub's error text, and the amount loaded earlier must still
            // show.
            toast("no such endpoint: distribution/info")
            assertTrue(has("¥35.60"))
        } finally { synchronized(stub.st) { Routes.map["distribution/info"] = route } }
    }

    // U5
    @Test fun u5_withdrawMinimumCheckThenApply() {
        openMine()
        // The balance comes from the API so the expected text fits any seed. For example, 200.5
        // shows as ¥200.50 and, after the 50 withdrawal, as ¥150.50.
        val bal = api { call { app.net.api.withdrawInfo() } }.asJsonObject.get("balance").asDouble
        click("余额"); waitText("¥%.2f".format(bal))
        type("≥ 10.0", "5"); type("银行卡号", "6222000011112222"); type("持卡人", "阿里木")
        tap(hasClickAction() and hasText("申请提现"))
        toast("最低提现金额为10.0元")
        // Appending 0 to the field that shows 5 makes the amount 50, above the minimum of 10.
        compose.onNode(hasSetTextAction() and hasText("5")).performTextInput("0")
        tap(hasClickAction() and hasText("申请提现"))
        toast("提现申请已提交"); waitText("¥%.2f".format(bal - 50)); waitText("审核中")
    }

    // U6
    @Test fun u6_merchantApplyFormUploadsPickersCategoriesSubmit() {
        openMine()
        click("商家入驻"); waitText("尚未申请")
        val f = compose.onAllNodes(hasSetTextAction())
        f[0].performTextInput("阿里木"); f[1].performTextInput("650102199001011234")
        // Each finished upload fills one ＋ slot, so the test waits for the slot count to drop to 2
        // and then to 1.
        pickImage { click("＋") }; compose.waitUntil(10_000) { compose.onAllNodesWithText("＋").fetchSemanticsNodes().size == 2 }
        pickImage { click("＋") }; compose.waitUntil(10_000) { compose.onAllNodesWithText("＋").fetchSemanticsNodes().size == 1 }
        f[2].performTextInput("阿尔祖小店"); f[3].performTextInput("ئارزۇ دۇكىنى")
        // Each 请选择 opens a picker; after the first pick, the next still-unset field is the one
        // labelled 请选择, so the second tap reaches the plan picker.
        click("请选择"); click("食品特产"); click("请选择"); click("基础版")
        click("食品")                                             // category tree: select
        // The fourth ▸ is the expander next to 食品; its child 茶叶 must then appear.
        click("▸", index = 3); waitText("茶叶")                   // expand 食品
        compose.onAllNodes(hasSetTextAction())[7].performTextInput("阿里木")
        compose.onAllNodes(hasSetTextAction())[8].performTextInput("13800000000")
        click("确定")
        waitText("¥500.00")                                       // summary: 食品 deposit
        tap(hasClickAction() and hasText("确认提交信息"))
        waitText("资料审核中，请耐心等待", timeout = 30_000)
        val info = api { call { app.net.api.merchantApplyInfo(q()) } }.asJsonObject
        // The stored application must carry the shop name, group 3 and category 4 only.
        assertEquals("阿尔祖小店", info.get("shop_name_zh").asString); assertEquals(3, info.get("group_id").asInt)
        assertEquals(listOf(4), info.getAsJsonArray("category_ids").map { it.asInt })
        // The ID front image must be an uploaded URL, which is recognised by `/img/up`.
        assertTrue(info.get("id_card_front").asString.contains("/img/up"))
    }

    // U7
    @Test fun u7_spinClaimWithAddressRecordsAndRank() {
        // Prize weights are saved, then set to 0 except at index 3 so every spin lands on that
        // prize. The finally block writes the saved weights back.
        val prizes = stub.st.site.getAsJsonArray("prizes").map { it.asJsonObject }
        val weights = prizes.map { it.get("weight").asInt }
        synchronized(stub.st) { prizes.forEachIndexed { i, p -> p.addProperty("weight", if (i == 3) 1 else 0) } }   // 蓝牙耳机 only
        try {
            openMine()
            click("幸运大转盘"); waitText("积分: 120")
            click("开始抽奖")
            waitText("恭喜中奖", timeout = 20_000); waitText("蓝牙耳机")
            click("填写地址"); click("人民东路 12 号", sub = true)          // address?pick=1: the second, non-default address
            val rec = { api { call { app.net.api.activityRecords() } }.asJsonObject.getAsJsonArray("list")[0].asJsonObject }
            // Polls the newest lottery record, sleeping 50 ms between polls, until it is marked
            // claimed; gives up after 30 s.
            compose.waitUntil(30_000) { Thread.sleep(50); rec().get("claimed").asInt == 1 }
            assertEquals(2, rec().getAsJsonObject("address").get("id").asInt)
            // Points go from 120 to 110 after the single spin.
            waitText("积分: 110")
            click("我的奖品"); waitText("蓝牙耳机"); back()
            click("排行榜"); waitText("阿里木")
        } finally {
            synchronized(stub.st) { prizes.forEachIndexed { i, p -> p.addProperty("weight", weights[i]) } }
        }
    }

    // U8
    @Test fun u8_dailySignIn() {
        loginFresh("13700000008"); scenario = launch(); tab(); waitText("用户0008")
        click("积分"); click("立即签到")
        // A fresh account has not signed in yet, so its first sign-in succeeds with 5 points and a
        // streak of 1.
        waitText("签到成功，获得 5 积分", timeout = 10_000)
        click("确定"); waitText("今天已签到"); waitText("已连续签到 1")
    }

    // U8: a sign-in the server refuses shows its message, not the success dialog
    @Test fun u8_failedSignInShowsFailure() {
        loginFresh("13700000009"); scenario = launch(); tab(); waitText("用户0009")
        click("积分"); waitText("立即签到")
        // Signs in through the API before the tap, so the button sends the day's second sign-in
        // and the server refuses it.
        api { call { app.net.api.activitySignIn() } }
        click("立即签到")
        toast("今天已经签到过了")
        assertFalse(has("签到成功"))
    }
}
