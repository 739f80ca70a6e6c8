package com.seldetix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.seldetix.stub.StubServer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.junit.runners.model.FrameworkMethod
import java.lang.reflect.Method
import java.io.File

/**
 * Base of the app's tests: a fresh stub backend per test class (the app's api.base setting points
 * at it), MainActivity started as its users start it, past the first-run prompts where asked.
 */
@RunWith(AppTest.Host::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()

    val app: App get() = ApplicationProvider.getApplicationContext()

    fun launch(firstRun: Boolean = false, login: Boolean = false, link: String? = null): ActivityScenario<MainActivity> {
        if (!firstRun) {
            app.getSharedPreferences("arzu_prefs", 0).edit()
                .putBoolean("privacy_agreed", true).putBoolean("guide_seen", true).commit()
            shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        }
        if (login) loginDemo()
        if (link != null) return track(ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java)))
        return track(ActivityScenario.launch(MainActivity::class.java))
    }

    private val opened = mutableListOf<ActivityScenario<MainActivity>>()
    fun track(s: ActivityScenario<MainActivity>) = s.also { opened += it }

    /** Logs in as the demo user through the app's own login call and session. */
    fun loginDemo() = runBlocking {
        val data = app.net.api.login(mapOf("mobile" to "13800000000", "password" to "123456")).data!!.asJsonObject
        app.session.saveToken(data.get("token").asString)
    }

    fun waitText(text: String, substring: Boolean = true, timeout: Long = 10_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Each test closes its activities (a live one keeps its window recomposer, which later tests wait on), stops
     * its app's background calls (a late 401 would clear the next test's session) and, as the stored session
     * outlives the test in Robolectric's process, ends logged out, in zh. A rule (order 0), so that a subclass's
     * watcher with a higher order still sees the screen of a failed test.
     */
    @get:Rule(order = 0) val closeAndReset = object : ExternalResource() {
        override fun after() {
            opened.forEach { runCatching { it.close() } }
            app.scope.cancel()
            // The next test's start initialises androidx.startup and WorkManager again, as a new process would.
            WorkManagerImpl.setDelegate(null)
            listOf(WorkManagerImpl::class.java to "sDefaultInstance", AppInitializer::class.java to "sInstance")
                .forEach { (c, f) -> c.getDeclaredField(f).run { isAccessible = true; set(null, null) } }
            runBlocking { app.session.clear(); app.langStore.setLang("zh") }
        }
    }

    /** Saves a PNG of the screen and the text on it under target/. */
    fun snapshot(scenario: ActivityScenario<MainActivity>, name: String) {
        val out = File("target/screens").apply { mkdirs() }
        scenario.onActivity { a ->
            val v = a.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            File(out, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        File(out, "$name.txt").writeText(compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
    }

    /** Robolectric as the host, which, as Android does at process start, installs the manifest's providers before Application.onCreate. */
    class Host(c: Class<*>) : RobolectricTestRunner(c) {
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrapped: Method) {
            val env = (sandbox as AndroidSandbox).testEnvironment
            env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, true)
            super.beforeTest(sandbox, method, bootstrapped)
        }
    }

    companion object {
        private var server: StubServer? = null
        /** This test class's backend, to seed or read its state. */
        val stub: StubServer get() = server!!

        @JvmStatic @BeforeClass fun startBackend() {
            server = StubServer().start().also { System.setProperty("api.base", it.baseUrl) }
        }

        @JvmStatic @AfterClass fun stopBackend() { server?.stop() }
    }
}
