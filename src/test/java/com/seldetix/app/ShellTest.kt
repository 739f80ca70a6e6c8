package com.seldetix.app

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.seldetix.stub.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.runBlocking

/** Jobs S2-S10: the start and the shell, through MainActivity against the stub backend. */
class ShellTest : AppTest() {
    private val tabs = listOf("首页", "购物车", "消息", "我的")

    private fun prep(privacy: Boolean = true, guide: Boolean = true, hints: Boolean = false) {
        app.getSharedPreferences("arzu_prefs", 0).edit().putBoolean("privacy_agreed", privacy).putBoolean("guide_seen", guide).commit()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, !hints)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(!hints)
    }

    private fun open(link: String): ActivityScenario<MainActivity> {
        prep()
        return track(ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java)))
    }

    /** A start with a stored token: App.onCreate syncs badges and profile. */
    private fun startLoggedIn(): ActivityScenario<MainActivity> {
        prep(); loginDemo(); app.onCreate()
        return track(ActivityScenario.launch(MainActivity::class.java))
    }

    private fun style(n: SemanticsNode) = mutableListOf<TextLayoutResult>().also { r ->
        n.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(r)
    }.firstOrNull()?.layoutInput

    /** Texts drawn in the given font size: text, colour, centre x. */
    private fun styled(size: TextUnit) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
        .fetchSemanticsNodes().mapNotNull { n ->
            style(n)?.takeIf { it.style.fontSize == size }?.let { Triple(it.text.text, it.style.color, n.boundsInRoot.center.x) }
        }

    /** Clicks a bottom-bar tab (its label is the only 11sp text of that name). */
    private fun clickTab(label: String) = compose.onNode(SemanticsMatcher("tab $label") { n ->
        style(n)?.let { it.text.text == label && it.style.fontSize == 11.sp } == true
    }, true).performClick()

    /** The bottom-bar label drawn in the accent colour. */
    private fun selectedTab(labels: List<String> = tabs) =
        styled(11.sp).filter { it.first in labels && it.second != Color(0xFF999999) }.map { it.first }.singleOrNull()

    private fun tabX(label: String) = styled(11.sp).first { it.first == label }.third

    /** The badge drawn over a bottom-bar tab. */
    private fun badge(label: String): String? {
        val x = runCatching { tabX(label) }.getOrNull() ?: return null
        return styled(9.sp).firstOrNull { abs(it.third - x) < 30 * app.resources.displayMetrics.density }?.first
    }

    /** The session store outlives a test in this process: start each one logged out, in zh. */
    @Before fun fresh() = runBlocking { app.session.clear(); app.langStore.setLang("zh") }

    private fun waitTab(label: String) = compose.waitUntil(20_000) { selectedTab() == label }

    // S2
    @Test fun s2_guideSwipesToLastPageAndOpensMain() {
        prep(guide = false)
        track(ActivityScenario.launch(MainActivity::class.java))
        waitText("精选好物")
        compose.onNodeWithText("精选好物").performTouchInput { swipeLeft() }
        waitText("极速配送")
        compose.onNodeWithText("极速配送").performTouchInput { swipeLeft() }
        waitText("双语购物")
        compose.onNodeWithText("双语购物").performTouchInput { swipeLeft() }
        waitText("立即体验")
        compose.onNodeWithText("立即体验").performClick()
        waitTab("首页")
        assertTrue(app.getSharedPreferences("arzu_prefs", 0).getBoolean("guide_seen", false))
    }

    // S3
    @Test fun s3_privacyOkStoresConsentThenBatteryAndNotificationHints() {
        prep(privacy = false, hints = true)
        track(ActivityScenario.launch(MainActivity::class.java))
        for (text in listOf("隐私政策", "允许后台运行", "开启通知")) {
            waitText(text)
            compose.onNodeWithText("OK").performClick()
        }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("开启通知").fetchSemanticsNodes().isEmpty() }
        assertTrue(app.getSharedPreferences("arzu_prefs", 0).getBoolean("privacy_agreed", false))
    }

    // S3: Cancel on the privacy prompt closes the activity and stores nothing
    @Test fun s3_privacyCancelClosesTheActivity() {
        prep(privacy = false)
        val scenario = track(ActivityScenario.launch(MainActivity::class.java))
        waitText("隐私政策")
        compose.onNodeWithText("Cancel").performClick()
        compose.waitUntil(5_000) { runCatching { var f = false; scenario.onActivity { f = it.isFinishing }; f }.getOrDefault(true) }
        assertTrue(!app.getSharedPreferences("arzu_prefs", 0).getBoolean("privacy_agreed", false))
    }

    // S4
    @Test fun s4_tabsBadgesAndSwitchTabFromAnotherScreen() {
        startLoggedIn()
        waitTab("首页")
        // cart 1+2+1 pieces; unread: 1 chat + 2 messages
        compose.waitUntil(10_000) { badge("购物车") == "4" && badge("消息") == "3" }
        clickTab("消息")
        waitTab("消息")
        clickTab("首页")
        waitTab("首页")
        // goods detail's cart button asks main for the Cart tab
        waitText("男士纯棉T恤")
        compose.onAllNodesWithText("男士纯棉T恤", useUnmergedTree = true).onFirst().performClick()
        compose.waitUntil(10_000) { selectedTab() == null && compose.onAllNodesWithText("购物车").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("购物车").performClick()
        waitTab("购物车")
    }

    // S5
    @Test fun s5_languagePillSwitchesToUyghurRtlWithRemotePackAndSurvivesRestart() {
        val ug = listOf("باش بەت", "سېۋەت", "ئۇچۇر", "مېنىڭ")
        launch()
        waitTab("首页")
        compose.onNodeWithText("ئۇ").performClick()
        compose.waitUntil(10_000) { selectedTab(ug) == "باش بەت" }
        assertTrue("RTL puts Home at the right", tabX("باش بەت") > tabX("مېنىڭ"))
        // the login page's app name comes from the remote pack lang/ug, over the asset's "ئارزۇ بازىرى"
        clickTab("مېنىڭ")
        compose.waitUntil(5_000) { selectedTab(ug) == "مېنىڭ" }
        compose.onAllNodesWithText(app.langStore.t("login")).onFirst().performClick()
        waitText("ئارزۇ دۇكىنى")
        // restart: App.onCreate reads the stored language again
        app.onCreate()
        track(ActivityScenario.launch(MainActivity::class.java))
        compose.waitUntil(10_000) { selectedTab(ug) == "باش بەت" }
        assertEquals("ug", app.langStore.lang)
    }

    // S6: a promotion link on a cold start (main not yet on the stack) opens the Message tab; a later
    // system link over a detail screen goes back to it
    @Test fun s6_promotionLinkOpensMessageTab() {
        loginDemo()
        val s = open("https://203.0.113.10/open?type=promotion")
        waitTab("消息")
        waitText("干果节限时秒杀")   // the promotion group opened
        fun link(uri: String) = s.onActivity {   // its start intent stays, so the scenario still knows it
            val start = it.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            it.intent = start
        }
        link("arzu://open?type=goods&id=9"); waitText("和田大枣 1kg"); compose.waitUntil(10_000) { selectedTab() == null }
        link("arzu://open?type=system")
        waitTab("消息")
    }

    // S6: goods / order / chat links open their screens; update forces the dialog
    @Test fun s6_goodsOrderChatAndUpdateLinks() {
        loginDemo()
        open("arzu://open?type=goods&id=9").also { waitText("和田大枣 1kg") }.close()
        open("arzu://open?type=order&id=3").also { waitText("000003", timeout = 20_000) }.close()
        open("arzu://open?type=chat&id=2&shop=%E5%A4%A9%E5%B1%B1%E7%89%B9%E4%BA%A7%E5%BA%97").also { waitText("今天下午就发，请放心") }.close()
        open("arzu://open?type=update")
        compose.waitUntil(10_000) { app.forceUpdateDialog && compose.onAllNodesWithText("发现新版本").fetchSemanticsNodes().size == 2 }
    }

    // S6: links without an id or a type, or from another host, are ignored
    @Test fun s6_linksWithoutIdOrTypeAreIgnored() {
        for (link in listOf("arzu://open?type=goods", "arzu://open?id=9", "https://example.com/open?type=system")) {
            val s = open(link)
            waitTab("首页")
            Thread.sleep(1200)
            compose.waitForIdle()
            assertEquals(link, "首页", selectedTab())
            assertTrue(link, compose.onAllNodesWithText("加入购物车").fetchSemanticsNodes().isEmpty())
            s.close()
        }
    }

    // S7
    @Test fun s7_unauthorizedClearsSessionBadgesAndProfile() {
        val scenario = startLoggedIn()
        compose.waitUntil(10_000) { badge("购物车") == "4" && app.profile != null }
        synchronized(stub.st) { stub.st.tokens.clear() }   // the server forgets the token
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)        // onResume polls at once -> HTTP 401
        compose.waitUntil(10_000) { badge("购物车") == null && badge("消息") == null }
        compose.waitUntil(5_000) { !app.session.isLogin && app.profile == null }
    }

    // S8
    @Test fun s8_crashIsAppendedToCrashLogAndReported() {
        launch()
        waitTab("首页")
        Thread { throw IllegalStateException("s8 boom") }.apply { start(); join() }
        assertTrue(File(app.filesDir, "crash_log.txt").readText().contains("IllegalStateException: s8 boom"))
        val logs = synchronized(stub.st) { stub.st.logs.map { it.asJsonObject } }
        assertTrue(logs.any { it.get("error_message")?.asString == "s8 boom" && it.get("stack_trace").asString.contains("ShellTest") })
    }

    // S9
    @Test fun s9_silentCheckOffersUpdateAndHandsApkToInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val sc = launch()
        waitText("发现新版本")
        waitText("3.4.0")
        compose.onNodeWithText("立即更新").performClick()
        var started: Intent? = null
        compose.waitUntil(20_000) {   // skips the notification permission request
            sc.onActivity { a -> started = generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } ?: started }
            started != null
        }
        val i = started!!
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        assertEquals("content://com.seldetix.app.fileprovider/updates/arzu.apk", i.data.toString())
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    // S10: the home and detail calls fail (the stub drops the two routes); the cache shows with the banner
    @Test fun s10_failedCallsShowCachedHomeAndDetailWithBannerAndRetryReloads() {
        val banner = "网络不可用，正在显示缓存内容"
        launch().also { waitText("男士纯棉T恤") }.close()
        open("arzu://open?type=goods&id=9").also { waitText("和田大枣 1kg") }.close()
        val routes = synchronized(stub.st) { listOf("goods/home", "goods/detail").associateWith { Routes.map.remove(it)!! } }
        try {
            launch().also { waitText(banner); waitText("男士纯棉T恤") }.close()
            open("arzu://open?type=goods&id=9")
            waitText("和田大枣 1kg")
            waitText(banner)
        } finally {
            synchronized(stub.st) { Routes.map.putAll(routes) }
        }
        compose.onAllNodesWithText(banner).onFirst().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText(banner).fetchSemanticsNodes().isEmpty() }
    }
}
