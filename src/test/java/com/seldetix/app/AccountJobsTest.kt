/*
 * Drives MainActivity through account, Mine and settings screens and checks each result both on
 * screen and through direct calls to the stub backend. JobsBase supplies the steps: find Compose
 * nodes by text, click, type, swipe, wait for toasts and answer the system image picker. openMine
 * or launch must run first, because it sets scenario, which back, pickImage, webView and the
 * failure watcher read. Tests that change shared stub state, such as the password or the settings
 * rows, undo it in finally, since one backend serves the whole class.
 */
package com.seldetix.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.DarkMode
import com.seldetix.app.core.wx.WeChatHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Shared steps of the account / mine job tests. */
abstract class JobsBase : AppTest() {
    /**
     * Null until a test launches; back and the watcher then do nothing, while pickImage and
     * webView throw on its !!.
     */
    var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Order 1 nests inside the base class's order-0 reset, so a failed test's screen is still open
     * when it is saved. runCatching keeps a failing snapshot from hiding the test's own error.
     */
    @get:org.junit.Rule(order = 1) val shots = object : org.junit.rules.TestWatcher() {
        override fun failed(e: Throwable?, d: org.junit.runner.Description) { runCatching { scenario?.let { snapshot(it, "fail-" + d.methodName) } } }
    }

    /**
     * Answers at once without waiting; the unmerged tree also matches text inside merged nodes
     * such as button labels.
     */
    fun has(text: String, sub: Boolean = true) =
        compose.onAllNodesWithText(text, substring = sub, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits up to 20 s for the text, then clicks the index-th match.
     */
    fun click(text: String, sub: Boolean = false, index: Int = 0) {
        waitText(text, sub, 20_000)
        // Prefers clickable nodes carrying the text; with fewer than index+1 of them it falls back
        // to every node with that text.
        val c = compose.onAllNodes(hasText(text, substring = sub) and hasClickAction())
        (if (c.fetchSemanticsNodes().size > index) c else compose.onAllNodesWithText(text, substring = sub))[index]
            .let { n -> runCatching { n.performScrollTo() }; n.performClick() }
        // Lets the click's recomposition and effects settle before the next step.
        compose.waitForIdle()
    }

    /**
     * onNode needs exactly one match. performScrollTo is tried in runCatching because it throws
     * for a node outside a scrolling container.
     */
    fun tap(m: androidx.compose.ui.test.SemanticsMatcher) { compose.onNode(m).let { n -> runCatching { n.performScrollTo() }; n.performClick() }; compose.waitForIdle() }

    /**
     * The field is found by the hint text it shows, which must match exactly one editable node.
     */
    fun type(hint: String, v: String) = compose.onNode(hasSetTextAction() and hasText(hint)).performTextInput(v)

    /** Waits for a toast; the main looper is run in between, as app.toast posts to it from the network threads. */
    fun toast(text: String) = runCatching { compose.waitUntil(20_000) { shadowOf(android.os.Looper.getMainLooper()).idle(); ShadowToast.showedToast(text) } }
        .getOrElse { throw AssertionError("toast '$text' not shown; last: " + ShadowToast.getTextOfLatestToast()) }

    /**
     * Waits until no node contains the text, for example after a sheet or dialog closes.
     */
    fun gone(text: String) = compose.waitUntil(20_000) { !has(text) }

    fun swipeTo(text: String) {
        // Up to 30 swipes, each from 75% to 30% of the root height.
        repeat(30) {
            if (has(text)) return
            compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipeUp(height * 0.75f, height * 0.3f) }
            compose.waitForIdle()
        }
        // Still absent after the swipes: fails after the default 10 s wait.
        waitText(text)
    }

    /**
     * Back goes through the activity's dispatcher, so Compose back handlers run as they would for
     * the system button.
     */
    fun back() { compose.waitForIdle(); scenario?.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    /**
     * Runs a suspending API call on the test thread and returns its value.
     */
    fun <T> api(f: suspend () -> T) = runBlocking { f() }

    fun tab(name: String = "我的") { waitText(name); tap(hasClickAction() and hasText(name)) }

    /** Starts the app (optionally as the demo user) on the Mine tab. */
    fun openMine(login: Boolean = true) { if (!login) runBlocking { app.session.clear() }; scenario = launch(login = login); tab(); if (login) waitText("阿里木") }

    /** Registers a fresh user through the API and keeps its token, as a login does. */
    fun loginFresh(mobile: String) = runBlocking {
        val m = mapOf("mobile" to mobile, "password" to "123456")
        // A registration that returns no data, such as for a number already taken, falls back to a
        // login; the !! throws if both return none.
        val d = (app.net.api.register(m).data ?: app.net.api.login(m).data)!!.asJsonObject
        app.session.saveToken(d.get("token").asString)
    }

    /** Taps [open] (again if no picker starts) and answers the system picker with a small PNG, as a gallery would. */
    fun pickImage(open: () -> Unit) {
        // The PNG goes to a real file so the app can read the Uri that the picker returns.
        val f = File(app.cacheDir, "pick.png").apply { writeBytes(Base64PNG) }
        var picker: Intent? = null
        // At most three attempts. Each one taps, then waits up to 7 s; a timeout is swallowed, so
        // the next attempt taps again.
        repeat(3) {
            if (picker != null) return@repeat
            open()
            runCatching { compose.waitUntil(7_000) {
                scenario!!.onActivity { a ->
                    val sa = shadowOf(a)
                    // Drains the started-for-result queue until a GET_CONTENT intent turns up; the
                    // elvis break stops when the queue is empty.
                    while (picker == null) picker = (sa.nextStartedActivityForResult ?: break).intent.takeIf { it.action == Intent.ACTION_GET_CONTENT }
                    // Delivers RESULT_OK with the file Uri to the activity that asked.
                    picker?.let { sa.receiveResult(it, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f))) }
                }
                picker != null
            } }
        }
        assertTrue("no image picker started", picker != null)
        compose.waitForIdle()
    }

    companion object {
        val Base64PNG: ByteArray = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
    }
}

/** Account and Mine jobs A1-A5, U1, U9 through MainActivity against the stub. */
class AccountJobsTest : JobsBase() {

    // A1
    @Test fun a1_registerKeepsTokenAndLaterRequestsCarryIt() {
        openMine(login = false)
        click("点击登录"); click("手机号登录"); click("注册")
        type("请输入手机号", "13911112222"); type("请输入密码（至少6位）", "abcdef"); type("请再次输入密码", "abcdef")
        // The earlier 注册 switched to the register form; this one submits it.
        click("注册")
        compose.waitUntil(30_000) { app.profile?.get("nickname")?.asString == "用户2222" }   // the profile call carried the stored token
        assertTrue(app.session.token.isNotEmpty())
    }

    // A1: a wrong password shows the server's message and stores nothing; the right one logs in
    @Test fun a1_wrongPasswordShowsServerMessageThenLoginWorks() {
        openMine(login = false)
        click("点击登录"); click("手机号登录")
        type("请输入手机号", "13800000000"); type("请输入密码（至少6位）", "wrong1")
        click("登录")
        toast("手机号或密码错误")
        assertFalse(app.session.isLogin)
        // The second editable field is the password. Replacing, not typing, drops the wrong1 still
        // in it.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("123456")
        click("登录")
        compose.waitUntil(20_000) { app.profile?.get("nickname")?.asString == "阿里木" }
        assertTrue(app.session.isLogin)
    }

    // A2
    @Test fun a2_wechatAbsentSaysSoAndACodeIsExchanged() {
        openMine(login = false)
        click("点击登录"); click("微信登录")
        toast("微信功能暂不可用")
        // Waits until something collects authResults, so the code emitted next has a collector to
        // reach.
        compose.waitUntil(10_000) { WeChatHelper.authResults.subscriptionCount.value > 0 }
        WeChatHelper.authResults.tryEmit("wx-code")                      // what WXEntryActivity hands over for a SendAuth.Resp
        toast("演示后端未接入微信登录，请使用手机号登录")   // the stub's answer to wxAppLogin
    }

    // A3
    @Test fun a3_logoutFromMine() {
        openMine()
        click("退出登录")
        toast("已退出登录")
        waitText("点击登录")
        assertFalse(app.session.isLogin)
    }

    // A4
    @Test fun a4_editGenderAvatarAndCopyId() {
        openMine()
        click("阿里木"); waitText("编辑资料")
        // Picking 女 closes the gender choices, so 男 disappearing marks the choice as done.
        click("性别"); click("女"); gone("男")
        pickImage { click("头像") }
        // Polls the server profile until its avatar URL contains /img/up, meaning the upload was
        // stored.
        compose.waitUntil(30_000) { Thread.sleep(50); api { call { app.net.api.userProfile(q()) } }.asJsonObject.get("avatar").asString.contains("/img/up") }
        // The server holds the chosen 女 as gender 2.
        assertEquals(2, api { call { app.net.api.userProfile(q()) } }.asJsonObject.get("gender").asInt)
        click("ID"); toast("已复制")
        // The copied ID is the demo user's, 1.
        assertEquals("1", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }

    // A5
    @Test fun a5_changePasswordInSecurity() {
        openMine()
        try {
            click("设置"); click("账号与安全")
            type("原密码", "123456"); type("新密码", "654321"); click("保存")
            // Polls a login with the new password until the server answers code 0.
            compose.waitUntil(30_000) { Thread.sleep(50); api { app.net.api.login(mapOf("mobile" to "13800000000", "password" to "654321")) }.code == 0 }
        } finally {
            // Restores 123456 whatever happened, since later tests log in with it against the same
            // backend.
            api { app.net.api.userPassword(mapOf("old_password" to "654321", "new_password" to "123456")) }
        }
    }

    // U1
    @Test fun u1_mineCardAssetsOrdersMenuAndCopyright() {
        openMine()
        val p = api { call { app.net.api.userProfile(q()) } }.asJsonObject
        val coupons = api { call { app.net.api.couponMine(q()) } }.asJsonObject.get("total").asInt
        // The expected values come from the backend rather than literals. Exact matching for
        // points and coupons stops a short number from matching inside other text.
        waitText("¥" + p.get("balance").asString); waitText(p.get("points").asString, substring = false); waitText("$coupons", substring = false)
        click("© 2024 阿尔祖商城 版权所有")                   // siteConfig footer
        click("待发货"); waitText("无线蓝牙耳机"); back()       // order shortcut -> order_list?status=1
        click("我的收藏"); waitText("轻便跑步运动鞋"); back()   // server menu (scene=mine) jump
        click("检查更新"); waitText("3.4.0")                     // menu "check_update" -> appVersionLatest
    }

    // U9
    @Test fun u9_settingsListCacheDarkModeAndRowJumps() {
        openMine()
        click("设置"); waitText("清除缓存")
        click("清除缓存"); toast("缓存已清除"); waitText("0 KB")
        // onNode needs the dark-mode switch to be the only toggleable node. The first click turns
        // it on, and the second click turns it back off so that later tests start light.
        compose.onNode(isToggleable()).performClick()
        assertTrue(DarkMode.enabled); assertTrue(app.getSharedPreferences("arzu_prefs", 0).getBoolean("dark_mode", false))
        compose.onNode(isToggleable()).performClick()
        // The opened page shares its title with the row, so the wait is for the 设置 title to leave.
        click("隐私政策"); waitText("隐私政策"); compose.waitUntil(10_000) { !has("设置", sub = false) }; back()  // settings_page?key=privacy
        click("个人资料"); waitText("编辑资料"); back()
        click("账号与安全"); waitText("修改密码"); back()
        click("消息通知"); waitText("通知设置"); back()
    }

    private fun webView(): android.webkit.WebView {
        var found: android.webkit.WebView? = null
        // Walks the view tree depth first; when there are several WebViews, the last one reached
        // is kept.
        fun walk(v: android.view.View) { if (v is android.webkit.WebView) found = v else if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        compose.waitForIdle(); scenario!!.onActivity { walk(it.window.decorView) }
        // Throws when no WebView exists; callers wrap it in runCatching and keep polling.
        return found!!
    }

    // U9: server rows opening the about page (logo), a text page and the web view
    @Test fun u9_aboutTextPageAndWebView() {
        val rows = stub.st.site.getAsJsonArray("settings")
        // The server may read the settings array from its own threads, so changes happen under its
        // lock.
        synchronized(stub.st) {
            listOf("关于应用" to "/pages/settings/about", "帮助文档" to "/pages/settings/text?type=faq", "网页帮助" to "/pages/help/index").forEach { (t, j) ->
                rows.add(com.google.gson.JsonObject().apply { addProperty("title_zh", t); addProperty("jump_path", j); addProperty("type", 1) })
            }
        }
        try {
            openMine()
            click("设置"); click("关于应用"); waitText("关于我们")
            // The about page loads HTML that references the launcher icon as its logo.
            compose.waitUntil(10_000) { runCatching { shadowOf(webView()).lastLoadDataWithBaseURL.data.contains("mipmap/ic_launcher.png") }.getOrDefault(false) }; back()
            click("帮助文档"); waitText("如何下单？"); back()
            click("网页帮助")
            // The jump path is appended after # to the web origin.
            compose.waitUntil(10_000) { runCatching { shadowOf(webView()).lastLoadedUrl == "https://shop.example/#/pages/help/index" }.getOrDefault(false) }
        } finally {
            // Removes the last three rows, which are the ones added above provided nothing else
            // was appended meanwhile.
            synchronized(stub.st) { repeat(3) { rows.remove(rows.size() - 1) } }
        }
    }
}
