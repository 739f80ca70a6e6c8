package com.seldetix.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Goods jobs G1-G9 through MainActivity against the stub; 21 extra goods (样品1..21, shop 2, 干果) make page 2 exist. */
class GoodsJobsTest : AppTest() {
    companion object {
        @JvmStatic @BeforeClass fun seedGoods() = synchronized(stub.st) {
            @Suppress("UNCHECKED_CAST") val gs = stub.st.goods as MutableList<JsonObject>
            (1..21).forEach { k ->
                gs += JsonParser.parseString("""{"id":${100 + k},"category_id":42,"merchant_id":2,"shop_category_id":202,"name_zh":"样品$k",
                    "name_ug":"نۇسخا$k","price":"10.00","origin_price":"10.00","sales":1,"time":0,"images":["${stub.origin}/img/s$k.png"],
                    "skus":[{"id":${10000 + k},"spec_zh":"标准","spec_ug":"ئۆلچەملىك","stock":9,"price":"10.00"}]}""").asJsonObject
            }
        }
    }

    private fun wt(text: String, substring: Boolean = true) = waitText(text, substring, 30_000)

    @get:org.junit.Rule(order = 1) val shot = object : org.junit.rules.TestWatcher() {
        override fun failed(e: Throwable?, d: org.junit.runner.Description) { scenario?.let { runCatching { snapshot(it, d.methodName) } } }
    }

    private fun has(text: String, sub: Boolean = true) =
        compose.onAllNodesWithText(text, substring = sub, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Clicks the last node with the text: on the main shell the shown tab and the tab bar come last in the tree. */
    private fun click(text: String, sub: Boolean = false) {
        wt(text, sub)
        compose.onAllNodesWithText(text, substring = sub).onLast().let { runCatching { it.performScrollTo() }; it.performClick() }
        compose.waitForIdle()
    }

    /** Swipes the visible screen up (as a finger does) until the text is composed. */
    private fun swipeTo(text: String, times: Int = 40) {
        repeat(times) {
            if (has(text)) return
            compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeUp(height * 0.7f, height * 0.35f, 900) }
            compose.waitForIdle()
        }
        wt(text)
    }

    private var scenario: androidx.test.core.app.ActivityScenario<MainActivity>? = null

    /** Logged in, finds the goods with the Home search and opens it from the list. */
    private fun openGoods(name: String) {
        scenario = launch(login = true)
        wt("推荐")
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(name)
        click("搜索")
        compose.waitUntil(30_000) { !has("推荐", sub = false) }      // Home has gone: the goods list is up
        click(name, sub = true)
        if (runCatching { waitText("加入购物车", true, 15_000) }.isFailure) click(name, sub = true)
        wt("加入购物车")
    }

    private fun pressBack() { compose.waitForIdle(); scenario?.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    private fun <T> api(f: suspend () -> T) = runBlocking { f() }

    // G1
    @Test fun g1_homeFeedPagesAllGoodsAndCategoryTab() {
        scenario = launch()
        wt("推荐"); wt("男士纯棉T恤")
        swipeTo("样品21")                                    // page 2 of all goods (33 in all)
        click("食品")
        wt("新疆红茶 250g"); compose.waitUntil(10_000) { !has("样品21") }
        swipeTo("样品21")                                    // page 2 of the 食品 tab
    }

    // G1 fault: pull to refresh reloads Home (a goods added to the backend shows after the pull)
    @Test fun g1_pullToRefreshReloadsHome() {
        scenario = launch()
        wt("男士纯棉T恤")
        synchronized(stub.st) { stub.st.goods.first { it.get("id").asInt == 4 }.addProperty("recommend", 9) }
        compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeDown(height * 0.35f, height * 0.9f) }
        wt("双肩电脑背包")
    }

    // G2
    @Test fun g2_searchFromHomeAgainAndOpen() {
        scenario = launch()
        wt("男士纯棉T恤")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("新疆 红茶")
        click("搜索")
        wt("新疆红茶 250g")
        compose.onNode(hasSetTextAction()).assert(hasText("新疆 红茶"))
        compose.onNode(hasSetTextAction()).performTextReplacement("大枣")
        click("搜索")
        wt("和田大枣 1kg")
        compose.waitUntil(5000) { !has("新疆红茶 250g") }
        click("和田大枣 1kg")
        wt("个大肉厚 自然晾晒")
    }

    // G3
    @Test fun g3_goodsDetailShowsSectionsReviewsRelated() {
        scenario = launch()
        click("男士纯棉T恤", sub = true)
        wt("透气舒适 四季百搭"); wt("¥59.00"); wt("¥89.00")
        swipeTo("面料很舒服，尺码标准")                          // reviews (review/list)
        swipeTo("阿尔祖自营旗舰店")                             // shop section
        swipeTo("商品介绍")
        swipeTo("男士休闲衬衫")                                 // related goods of the category
    }

    // G3 fault: a seckill goods shows its countdown
    @Test fun g3_seckillCountdown() {
        openGoods("巴旦木")
        compose.waitUntil(5000) { has("⏱ 1") }
    }

    // G4
    @Test fun g4_favouriteAndUnfavourite() {
        openGoods("男士纯棉T恤")
        wt("面料很舒服，尺码标准")                               // the extras (favourite state first) are in
        swipeTo("收藏")
        click("收藏")
        wt("已收藏")
        assertTrue(api { call { app.net.api.favoriteCheck(q("goods_id" to 1)) } }.asJsonObject.get("favored").asBoolean)
        click("已收藏")
        compose.waitUntil(5000) { !has("已收藏") }
    }

    // G4 fault: favouriting needs a login
    @Test fun g4_favouriteWithoutLoginOpensLogin() {
        scenario = launch()
        click("男士纯棉T恤", sub = true)
        swipeTo("收藏")
        click("收藏")
        wt("手机号")
    }

    // G5
    @Test fun g5_chooseSpecAddToCartUpdatesBadge() {
        openGoods("男士纯棉T恤")
        click("加入购物车")
        click("黑色 L")
        click("确定")                            // the chip's confirm dialog
        click("+")
        click("确定")
        compose.waitUntil(10000) { !has("确定") }
        val cart = api { call { app.net.api.cartList(q()) } }.asJsonObject.getAsJsonArray("list").map { it.asJsonObject }
        assertEquals(2, cart.first { it.get("sku_id").asInt == 103 }.get("num").asInt)
        click("购物车")                                        // footer: back to main, cart tab
        compose.waitUntil(5000) { app.cartCount == 6 }
        wt("6", substring = false)
    }

    // G5: buy now goes to checkout with goods_id / sku_id / num
    @Test fun g5_buyNowGoesToCheckout() {
        openGoods("男士纯棉T恤")
        click("立即购买")
        click("确定")
        wt("确认订单")
        wt("59.00")
    }

    // G5 fault: the spec sheet's picture follows the gallery page's SKU
    @Test fun g5_galleryPageSelectsSku() {
        openGoods("男士纯棉T恤")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).onFirst().performTouchInput { swipeLeft() }
        compose.waitForIdle()
        wt("白色 L")                                     // page 2 -> SKU 2
        click("白色 L", sub = true)
        wt("2/2")
    }

    // G6
    @Test fun g6_footerServiceCartShopAndPosterSaved() {
        Gallery.seed = ByteArray(0)
        org.robolectric.Robolectric.setupContentProvider(Gallery::class.java, "media")
        val saved = java.io.ByteArrayOutputStream()
        org.robolectric.Shadows.shadowOf(app.contentResolver).registerOutputStream(Gallery.photo, saved)
        openGoods("男士纯棉T恤")
        click("客服")
        wt("阿尔祖自营旗舰店")                           // chat room with the shop
        pressBack()
        click("分享")
        click("保存")
        compose.waitUntil(30000) { saved.size() > 0 }                 // written through MediaStore
        click("关闭")
        click("店铺")
        wt("阿尔祖自营旗舰店"); wt("店铺首页")
    }

    // G7
    @Test fun g7_shopPagesFollowAndSearch() {
        openGoods("新疆红茶 250g")
        click("店铺")
        wt("天山特产店")
        click("商品")
        click("茶叶"); compose.waitUntil(10_000) { !has("样品1") }
        click("全部商品")                                      // back to all of the shop's goods
        swipeTo("样品21")                                     // page 2 of the shop's goods
    }

    // G7: follow / unfollow updates the button and the fans
    @Test fun g7_followUpdatesButtonAndFans() {
        openGoods("男士纯棉T恤")
        click("店铺")
        wt("1280 粉丝")
        click("♡ 关注")
        wt("❤ 已关注"); wt("1281 粉丝")
        click("❤ 已关注")
        wt("♡ 关注"); wt("1280 粉丝")
    }

    // G8
    @Test fun g8_historyRecordsOpensAndClears() {
        openGoods("无线蓝牙耳机")                               // the view records a visit (goods/visit)
        click("⋯")
        click("浏览记录")
        wt("无线蓝牙耳机"); wt("智能手机 X10")
        click("智能手机 X10")
        wt("6.7英寸大屏 5000mAh")
        pressBack()
        wt("无线蓝牙耳机")
        val tb = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        compose.onAllNodes(hasClickAction())[tb.indices.filter { tb[it].boundsInRoot.top < 300 }.maxBy { tb[it].boundsInRoot.right }].performClick()
        wt("暂无浏览记录")
        assertEquals(0, api { call { app.net.api.goodsVisits(q()) } }.list?.size ?: 0)
    }

    // G9
    @Test fun g9_rankShowsPodiumAndList() {
        scenario = launch(login = true)
        click("我的")
        swipeTo("积分排行")
        click("积分排行")
        wt("古丽"); wt("560"); wt("90 积分")
    }
}

/** The host's MediaStore as far as Robolectric has none: lists one photo (when seeded) and takes inserts; the bytes go
 *  through ShadowContentResolver's registered streams. */
class Gallery : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = android.net.Uri.withAppendedPath(uri, "1")
    override fun query(u: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        android.database.MatrixCursor(arrayOf("_id")).apply { if (seed.isNotEmpty()) addRow(arrayOf(1L)) }
    override fun getType(uri: android.net.Uri) = "image/png"
    override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    companion object {
        var seed = ByteArray(0)
        val photo: android.net.Uri = android.net.Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
    }
}
