package com.seldetix.app

import android.Manifest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.seldetix.app.core.cache.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** AI assistant and image search jobs I1-I4 through MainActivity against the stub. */
class AiJobsTest : AppTest() {
    private var scenario: androidx.test.core.app.ActivityScenario<MainActivity>? = null

    private fun wt(text: String, substring: Boolean = true) = waitText(text, substring, 30_000)

    @get:org.junit.Rule(order = 1) val shot = object : org.junit.rules.TestWatcher() {
        override fun failed(e: Throwable?, d: org.junit.runner.Description) { scenario?.let { runCatching { snapshot(it, d.methodName) } } }
    }

    private fun has(text: String) = compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String, sub: Boolean = false) {
        wt(text, sub)
        compose.onAllNodesWithText(text, substring = sub).onLast().let { runCatching { it.performScrollTo() }; it.performClick() }
        compose.waitForIdle()
    }

    /** Clicks the last clickable node (in tree order: the shown tab comes last) whose bounds in dp fit; for icons without text. */
    private fun clickIcon(last: Boolean = true, fit: (l: Float, t: Float, w: Float, h: Float) -> Boolean) {
        compose.waitForIdle()
        val d = app.resources.displayMetrics.density
        val all = compose.onAllNodes(hasClickAction())
        val f = { n: SemanticsNode -> n.boundsInRoot.let { fit(it.left / d, it.top / d, it.width / d, it.height / d) } }
        var i = -1
        compose.waitUntil(30_000) { i = all.fetchSemanticsNodes().let { if (last) it.indexOfLast(f) else it.indexOfFirst(f) }; i >= 0 }
        all[i].performClick()
        compose.waitForIdle()
    }

    private val screenW get() = app.resources.displayMetrics.run { widthPixels / density }
    private val screenH get() = app.resources.displayMetrics.run { heightPixels / density }

    private fun openAi() {
        scenario = launch(login = true)
        wt("推荐")
        repeat(3) { if (!has("AI 助手")) { clickIcon { l, t, w, h -> t < 120 && w in 31f..33f && h in 31f..33f && l > screenW * 0.6f }; Thread.sleep(500); compose.waitForIdle() } }
        wt("AI 助手")                                             // the robot on Home opens the assistant
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        click("发送")
    }

    private fun menu(item: String) {
        clickIcon(last = false) { l, t, w, _ -> t < 80 && l > screenW * 0.75f && w in 40f..56f }   // the settings icon
        click(item)
    }

    private fun pressBack() { compose.waitForIdle(); scenario?.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    private fun grant(vararg p: String) = shadowOf(app).grantPermissions(*p)

    private fun photo() {
        Gallery.seed = java.net.URL(stub.origin + "/img/g7a.png").readBytes()          // goods 7's picture
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        shadowOf(app.contentResolver).registerInputStreamSupplier(Gallery.photo) { java.io.ByteArrayInputStream(Gallery.seed) }
    }

    /** The goods name shown first (topmost, then leftmost) of the catalogue's names on the screen. */
    private fun firstGoods() = synchronized(stub.st) { stub.st.goods.map { it.get("name_zh").asString } }
        .flatMap { n -> compose.onAllNodesWithText(n).fetchSemanticsNodes().map { n to it.boundsInRoot } }
        .minWithOrNull(compareBy({ it.second.top }, { it.second.left }))?.first

    // I1: ask, quick prompt -> quiz -> recommendations, open a goods and a list
    @Test fun i1_askQuizRecommendAndOpen() {
        openAi()
        send("红茶")
        wt("为你找到这些相关商品")
        click("查看同款")
        wt("伊犁绿茶 200g")                               // goods_list with the keyword
        pressBack()
        click("我想买鞋", sub = true)
        click("鞋包")
        click("150元以上")
        click("销量高")
        wt("根据你的选择")
        click("轻便跑步运动鞋")
        wt("缓震防滑 男女同款")
    }

    // I1: an action card opens its screen
    @Test fun i1_actionCardOpensRoute() {
        openAi()
        send("我的订单在哪")
        click("订单")
        wt("待付款")
    }

    // I1: history is kept in ai_msg and cleared from the menu; about / privacy / agreement
    @Test fun i1_historyKeptAndClearedMenu() {
        openAi()
        send("红茶")
        wt("为你找到这些相关商品")
        pressBack()
        clickIcon { l, t, w, h -> t < 120 && w in 31f..33f && h in 31f..33f && l > screenW * 0.6f }
        wt("AI 助手"); wt("为你找到这些相关商品")                        // restored from ai_msg
        menu("关于")
        wt("AI 助手可帮你找商品")
        menu("清空聊天记录")
        compose.waitUntil(5000) { !has("为你找到这些相关商品") }
        assertEquals(0, kotlinx.coroutines.runBlocking { AppDatabase.get(app).aiMsgDao().count("main") })
        menu("隐私政策")
        compose.waitUntil(30000) { has("隐私政策") && !has("清空聊天记录") }     // settings_page?key=privacy
    }

    // I2: a gallery photo goes up (upload/image) and comes back recognised (aiVision)
    @Test fun i2_galleryPhotoRecognised() {
        grant(Manifest.permission.READ_MEDIA_IMAGES); photo()
        openAi()
        clickIcon { _, t, w, _ -> t > screenH * 0.7f && w < 60 }  // "+"
        click("相册")
        val cards = compose.onAllNodesWithText("查看同款").fetchSemanticsNodes().size
        clickIcon { _, t, w, h -> t > screenH * 0.4f && w > 60 && kotlin.math.abs(w - h) < 2 }   // the photo cell
        compose.waitUntil(30000) { compose.onAllNodesWithText("查看同款").fetchSemanticsNodes().size > cards }
        wt("为你找到这些相关商品：新疆红茶 250g")                      // the photo is goods 7's picture
        assertTrue(synchronized(stub.st) { stub.st.uploads.isNotEmpty() })
    }

    // I3 + I4: camera scan: album photo -> image search (upload, aiVision), sort, open; shot records fill
    @Test fun i3_i4_cameraAlbumToImageSearchSortAndOpen() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES); photo()
        scenario = launch()
        wt("男士纯棉T恤")
        clickIcon { _, t, w, h -> t < 120 && w in 19f..21f && h in 19f..21f }   // scan icon
        wt("相册")
        clickIcon { _, t, w, h -> t > screenH * 0.5f && w in 100f..120f && h in 120f..140f }
        wt("综合")
        compose.waitUntil(10000) { synchronized(stub.st) { stub.st.uploads.isNotEmpty() } }
        compose.waitUntil(30_000) { firstGoods() == "新疆红茶 250g" }     // the photo is goods 7's picture
        click("价格")
        click("轻便跑步运动鞋")
        wt("缓震防滑 男女同款")
        pressBack(); pressBack()
        click("拍照记录")                                          // the album pick is kept as a shot record
        compose.waitUntil(10_000) { kotlinx.coroutines.runBlocking { AppDatabase.get(app).shotRecordDao().recent() }.isNotEmpty() }
    }

    // I3: a viewed goods lands in the browsed-goods tab (BrowseHistoryEntity), which opens goods_detail
    @Test fun i3_browsedGoodsTabOpensDetail() {
        grant(Manifest.permission.CAMERA)
        scenario = launch()
        click("和田大枣 1kg", sub = true)
        wt("个大肉厚 自然晾晒")
        pressBack()
        clickIcon { _, t, w, h -> t < 120 && w in 19f..21f && h in 19f..21f }
        click("浏览记录")
        click("和田大枣 1kg")
        wt("个大肉厚 自然晾晒")
    }

    // I3 fault: a denied camera shows the message; granting through the button clears it
    @Test fun i3_permissionDeniedThenGrantedByButton() {
        scenario = launch()
        wt("男士纯棉T恤")
        clickIcon { _, t, w, h -> t < 120 && w in 19f..21f && h in 19f..21f }
        wt("相机权限被拒绝")
        grant(Manifest.permission.CAMERA)
        compose.onAllNodesWithText("授予权限").onLast().performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        compose.waitUntil(10000) { !has("相机权限被拒绝") }
    }
}
