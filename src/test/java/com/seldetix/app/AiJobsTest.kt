package com.seldetix.app

import android.Manifest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** AI assistant and image search jobs I1-I4 through MainActivity against the stub. */
class AiJobsTest : AppTest() {
    private val stub: StubServer get() = AppTest::class.java.getDeclaredField("server").run { isAccessible = true; get(null) as StubServer }
    private var scenario: androidx.test.core.app.ActivityScenario<MainActivity>? = null

    private fun wt(text: String, substring: Boolean = true) = waitText(text, substring, 30_000)

    @get:org.junit.Rule val shot = object : org.junit.rules.TestWatcher() {
        override fun failed(e: Throwable?, d: org.junit.runner.Description) { scenario?.let { runCatching { snapshot(it, d.methodName) } } }
    }

    private fun has(text: String) = compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String, sub: Boolean = false, last: Boolean = false) {
        wt(text, sub)
        compose.onAllNodesWithText(text, substring = sub).let { if (last) it.onLast() else it.onFirst() }.performClick()
        compose.waitForIdle()
    }

    /** Clicks the first clickable node (in tree order) whose bounds in dp fit; for icons that carry no text. */
    private fun clickIcon(fit: (l: Float, t: Float, w: Float, h: Float) -> Boolean) {
        compose.waitForIdle()
        val d = app.resources.displayMetrics.density
        val all = compose.onAllNodes(hasClickAction())
        val i = all.fetchSemanticsNodes().indexOfFirst { n: SemanticsNode ->
            n.boundsInRoot.let { fit(it.left / d, it.top / d, it.width / d, it.height / d) }
        }
        all[i].performClick()
        compose.waitForIdle()
    }

    private val screenW get() = app.resources.displayMetrics.run { widthPixels / density }
    private val screenH get() = app.resources.displayMetrics.run { heightPixels / density }

    private fun openAi() {
        scenario = launch(login = true)
        wt("男士纯棉T恤")
        clickIcon { l, t, w, h -> t < 120 && w in 31f..33f && h in 31f..33f && l > screenW * 0.6f }   // the robot on Home
        wt("你好！我是 AI 购物助手")
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        click("发送")
    }

    private fun menu(item: String) {
        clickIcon { l, t, _, _ -> t < 100 && l > screenW * 0.75f }
        click(item)
    }

    private fun pressBack() { compose.waitForIdle(); scenario?.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    private fun grant(vararg p: String) = shadowOf(app).grantPermissions(*p)

    private fun photo() {
        Gallery.seed = java.net.URL(stub.origin + "/img/g3a.png").readBytes()
        Robolectric.setupContentProvider(Gallery::class.java, "media")
    }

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
        click("订单", last = true)
        wt("待付款")
    }

    // I1: history is kept in ai_msg and cleared from the menu; about / privacy / agreement
    @Test fun i1_historyKeptAndClearedMenu() {
        openAi()
        send("红茶")
        wt("为你找到这些相关商品")
        pressBack()
        clickIcon { l, t, w, h -> t < 120 && w in 31f..33f && h in 31f..33f && l > screenW * 0.6f }
        wt("为你找到这些相关商品")                        // restored from ai_msg
        menu("关于")
        wt("AI 助手可帮你找商品")
        pressBack()
        menu("清空聊天记录")
        compose.waitUntil(5000) { !has("为你找到这些相关商品") }
        assertEquals(0, kotlinx.coroutines.runBlocking { AppDatabase.get(app).aiMsgDao().count("main") })
        menu("隐私政策")
        wt("我们只收集提供服务所必需的信息")
    }

    // I2: a gallery photo goes up (upload/image) and comes back recognised (aiVision)
    @Test fun i2_galleryPhotoRecognised() {
        grant(Manifest.permission.READ_MEDIA_IMAGES); photo()
        openAi()
        clickIcon { _, t, w, _ -> t > screenH * 0.7f && w < 60 }  // "+"
        click("相册")
        clickIcon { _, t, w, h -> t > screenH * 0.4f && w > 60 && w == h }   // the photo cell
        wt("查看同款")
        assertTrue(synchronized(stub.st) { stub.st.uploads.isNotEmpty() })
    }

    // I3 + I4: camera scan: album photo -> image search (upload, aiVision), sort, open; shot records fill
    @Test fun i3_i4_cameraAlbumToImageSearchSortAndOpen() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES); photo()
        scenario = launch()
        wt("男士纯棉T恤")
        clickIcon { _, t, w, h -> t < 120 && w in 19f..21f && h in 19f..21f }   // scan icon
        wt("相册")
        clickIcon { _, t, w, h -> t > screenH * 0.5f && w in 109f..111f && h in 129f..131f }
        wt("综合")
        compose.waitUntil(10000) { synchronized(stub.st) { stub.st.uploads.isNotEmpty() } }
        wt("轻便跑步运动鞋")                              // the photo is goods 3's picture
        click("价格")
        click("轻便跑步运动鞋")
        wt("缓震防滑 男女同款")
        pressBack(); pressBack()
        click("拍照记录")
        clickIcon { _, t, w, h -> t > screenH * 0.5f && w in 109f..111f && h in 129f..131f }
        wt("综合")
    }

    // I3: the browsed-goods tab lists BrowseHistoryEntity rows and opens goods_detail
    @Test fun i3_browsedGoodsTabOpensDetail() {
        grant(Manifest.permission.CAMERA)
        scenario = launch()
        wt("男士纯棉T恤")
        AppDatabase.get(app).openHelper.writableDatabase.execSQL(
            "INSERT INTO browse_history (goodsId, name, image, price, viewedAt) VALUES (7, '新疆红茶 250g', '', 68.0, 1)")
        clickIcon { _, t, w, h -> t < 120 && w in 19f..21f && h in 19f..21f }
        click("浏览记录")
        click("新疆红茶 250g")
        wt("醇香浓郁")
    }

    // I3 fault: a denied camera shows the message; granting through the button clears it
    @Test fun i3_permissionDeniedThenGrantedByButton() {
        scenario = launch()
        wt("男士纯棉T恤")
        clickIcon { _, t, w, h -> t < 120 && w in 19f..21f && h in 19f..21f }
        wt("拍照需要相机权限")
        scenario?.onActivity { a ->
            val r = shadowOf(a).lastRequestedPermission
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        }
        wt("相机权限被拒绝")
        grant(Manifest.permission.CAMERA)
        click("授予权限")
        compose.waitUntil(5000) { !has("相机权限被拒绝") }
    }
}
