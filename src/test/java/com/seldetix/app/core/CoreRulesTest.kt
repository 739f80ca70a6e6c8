/*
 * Checks the core helpers that app features rely on, under Robolectric: how call() turns responses
 * and exceptions into ApiException, how q() and body() build request maps, LangStore.t's fallback
 * order, cartSize and NotifyBanner's hide timer. A StubServer starts once for the class, and its
 * URL goes into the api.base system property, so app.net talks to it. Each test starts with a
 * cleared session, so token-only routes answer HTTP 401.
 */
package com.seldetix.app.core

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import androidx.test.core.app.ApplicationProvider
import com.seldetix.app.App
import com.seldetix.app.R
import com.seldetix.app.core.notify.NotifyBanner
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.ApiException
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.AuthBus
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.cartSize
import com.seldetix.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.net.ConnectException

/** The core rules the jobs rest on: call(), q()/body(), LangStore.t, cartSize, NotifyBanner's timer. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val app: App get() = ApplicationProvider.getApplicationContext()

    /** The session store outlives a test in this process: start logged out. */
    @Before fun loggedOut() = runBlocking { app.session.clear() }

    /**
     * A block that succeeds leaves exceptionOrNull() null, so the cast throws and the test fails.
     * Only a thrown ApiException gets through.
     */
    private fun <T> fails(block: suspend () -> ApiResponse<T>): ApiException =
        runBlocking { runCatching { call(block) }.exceptionOrNull() as ApiException }

    /**
     * fired counts AuthBus.onUnauthorized calls. An HTTP 401 and a body code of 401 each add one
     * (1, then 2). The wrong-password code 1 leaves it at 2 and passes the server's msg through.
     */
    @Test fun call_401InBodyOrHttpFiresAuthBus_otherCodesCarryServerMsg() {
        var fired = 0
        AuthBus.onUnauthorized = { fired++ }
        val http = fails { app.net.api.userProfile(q()) }            // no token: HTTP 401 {"code":401,"msg":...}
        assertEquals(listOf(401, "请先登录", 1), listOf(http.code, http.message, fired))
        val body = fails { ApiResponse<Any>(401, "expired") }         // HTTP 200, body code 401
        assertEquals(listOf(401, "expired", 2), listOf(body.code, body.message, fired))
        val wrong = fails { app.net.api.login(mapOf("mobile" to "13800000000", "password" to "bad")) }
        assertEquals(listOf(1, "手机号或密码错误", 2), listOf(wrong.code, wrong.message, fired))
    }

    /**
     * A msg of only whitespace is replaced by 请求失败. A thrown ConnectException becomes code -1 with
     * 网络连接失败. Code 0 with null data returns Unit rather than throwing.
     */
    @Test fun call_blankMsgAndNetworkFailureFallBackToLocalText() {
        val blank = fails { ApiResponse<Any>(5, " ") }
        assertEquals(listOf(5, "请求失败"), listOf(blank.code, blank.message))
        val net = fails<Any> { throw ConnectException("refused") }
        assertEquals(listOf(-1, "网络连接失败"), listOf(net.code, net.message))
        assertEquals(Unit, runBlocking { call { ApiResponse<Any>(0, "ok", null) } })
    }

    /**
     * q turns 1 into "1" and drops the null cid. body keeps Int 2 and Boolean true as they are and
     * also drops the null.
     */
    @Test fun qAndBody_dropNulls_qStringifiesBodyKeepsTypes() {
        assertEquals(mapOf("page" to "1", "kw" to "a b"), q("page" to 1, "kw" to "a b", "cid" to null))
        val b = body("num" to 2, "ok" to true, "remark" to null)
        assertEquals(mapOf<String, Any>("num" to 2, "ok" to true), b)
    }

    /**
     * The stub's ug pack is edited under its lock because server threads read the same object. A
     * fresh LangStore then merges it over the ug asset. The lookups show, in order: the asset
     * value, the remote value, the zh fallback for an empty string, and the bare key.
     */
    @Test fun langStoreT_currentPackThenZhThenKey_remoteMergedOverAssets() {
        val remote = stub.st.site.getAsJsonObject("lang").getAsJsonObject("ug")
        synchronized(stub.st) { remote.addProperty("tab_cart", ""); remote.addProperty("tab_mine", "R-mine") }
        val store = LangStore(app).apply { init("ug") }
        runBlocking { store.fetchRemote() }
        assertEquals("باش بەت", store.t("tab_home"))       // asset pack of the current language
        assertEquals("R-mine", store.t("tab_mine"))        // remote over asset
        assertEquals("购物车", store.t("tab_cart"))          // empty counts as missing -> zh
        assertEquals("no_such_key", store.t("no_such_key"))
    }

    /**
     * The expected 4 for rows 2, null and 0 means a row with num 0 also counts as one (2 + 1 + 1).
     * When both lists exist, objs wins: 3, not 9.
     */
    @Test fun cartSize_sumsNumPerRow_objsBeforeList_missingNumIsOne() {
        fun rows(vararg n: Int?) = JsonArray().apply { n.forEach { v -> add(JsonObject().apply { v?.let { addProperty("num", it) } }) } }
        assertEquals(4, cartSize(rows(2, null, 0)))
        assertEquals(3, cartSize(JsonObject().apply { add("objs", rows(3)); add("list", rows(9)) }))
        assertEquals(5, cartSize(JsonObject().apply { add("list", rows(2, 3)) }))
        assertEquals(0, cartSize(null))
    }

    /**
     * Banner 一 shows at 0 s and 二 at 2 s. At 5 s, 一's 4 s timer has fired but 二 still shows. By 7
     * s, 二's own timer (at 6 s) has removed it, so banner_title is gone.
     */
    @Test fun notifyBanner_ownTimerHidesOnlyItsBanner() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = NotifyBanner(a)
        fun shown() = a.findViewById<TextView>(R.id.banner_title)?.text?.toString()
        fun wait(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
        banner.show("一", "a"); wait(2)
        banner.show("二", "b"); wait(3)                    // the first banner's 4 s have passed
        assertEquals("二", shown())
        wait(2)
        assertEquals(null, shown())
    }

    companion object {
        private lateinit var stub: StubServer
        @JvmStatic @BeforeClass fun startBackend() { stub = StubServer().start(); System.setProperty("api.base", stub.baseUrl) }
        @JvmStatic @AfterClass fun stopBackend() = stub.stop()
    }
}
