/*
 * Hosts the Compose UI and turns incoming view intents into navigation once the navigation graph
 * is composed. handleIntent parses the URI into a short string token and stores it in
 * pendingDeeplink. A LaunchedEffect keyed on that state waits, passes the token to
 * consumeDeeplink, then resets it to null. Composition also installs a handler for unauthorized
 * responses, starts a notification polling loop, and shows at most one of three dialogs at a time,
 * checked in order: privacy consent, battery optimization, notifications.
 */
package com.seldetix.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.nav.AppNavGraph
import com.seldetix.app.core.net.AuthBus
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.notify.NotifyPoller
import com.seldetix.app.core.ui.appColors
import com.seldetix.app.core.ui.appShapes
import com.seldetix.app.core.ui.appTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    // 深链处理：等主界面就绪后再导航
    private val pendingDeeplink = mutableStateOf<String?>(null)
    /**
     * This is a plain field read only inside the deeplink effect. Once the first link has been
     * consumed, every later link waits 120ms.
     */
    private var firstDeeplink = true  // 第一次跳转多等 800ms，确保主界面已完全组合

    // 通知权限请求（Android 13+）
    private val notifPermLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            // 无论授权与否都进入 app — 用户可在系统设置中后续手动开启
        }

    /**
     * requestNotifPermission and handleIntent run before setContent, so a cold-start link is
     * already in pendingDeeplink when the effect first runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏/导航栏由系统自动 inset
        WindowCompat.setDecorFitsSystemWindows(window, true)

        requestNotifPermission()   // Android 13+ 请求通知权限
        handleIntent(intent)       // 冷启动深链

        setContent {
            val app = App.get()
            val langStore = app.langStore
            val direction = if (langStore.rtl) LayoutDirection.Rtl else LayoutDirection.Ltr
            val navController = rememberNavController()

            // 深链：等待主界面就绪再导航
            val dl = pendingDeeplink.value
            // The key is the token itself, so the effect restarts whenever it changes. A new link
            // arriving during the delay cancels the pending wait and starts a new one. Resetting
            // to null restarts the effect, which then does nothing.
            LaunchedEffect(dl) {
                if (dl != null) {
                    // 首次跳转多等 800ms 确保 MainActivity 完全组合；之后只等 120ms
                    delay(if (firstDeeplink) 800L else 120L)
                    firstDeeplink = false
                    // The token is consumed before it is cleared. Only the first link uses 800ms,
                    // after which firstDeeplink is false.
                    consumeDeeplink(navController, dl)
                    pendingDeeplink.value = null
                }
            }

            // 任意请求返回 401 时：清空购物车/未读数与用户资料，并清除会话
            LaunchedEffect(Unit) {
                // The callback is assigned once per composition and replaces any earlier handler.
                // Posting to the main looper runs the field resets on the main thread whatever
                // thread calls it. Clearing the session runs in a coroutine on app.scope.
                AuthBus.onUnauthorized = {
                    Handler(app.mainLooper).post {
                        app.cartCount = 0
                        app.unreadCount = 0
                        app.profile = null
                    }
                    app.scope.launch { app.session.clear() }
                }
            }

            // 未加入电池优化白名单时提示
            val showKa = remember { mutableStateOf(false) }
            LaunchedEffect(Unit) {
                val pm = getSystemService(PowerManager::class.java)
                // The battery dialog is only requested when a PowerManager is available and the
                // app is not exempt from battery optimizations.
                showKa.value = pm != null && !pm.isIgnoringBatteryOptimizations(packageName)
            }

            // 上一个提示关闭后，通知被关闭时再提示
            val showKb = remember { mutableStateOf(false) }
            LaunchedEffect(Unit) {
                // This suspends until showKa reads false, then checks notification state once. It
                // is never re-checked later in this composition.
                snapshotFlow { showKa.value }.first { !it }
                showKb.value = !NotificationManagerCompat.from(this@MainActivity).areNotificationsEnabled()
            }

            // ── 定时轮询通知：App 在前台时每 10 秒，退后台后每 30 秒拉取一次 ──
            LaunchedEffect(Unit) {
                // The loop lasts as long as the composition. Each round waits before polling, so
                // the first poll comes 10s (foreground) or 30s (background) after start.
                // runCatching keeps a failed poll from ending the loop.
                while (true) {
                    val inBg = App.get().currentActivity == null
                    delay(if (inBg) 30_000L else 10_000L)
                    runCatching {
                        NotifyPoller.poll()
                    }
                }
            }

            // ── 隐私协议同意状态 ──
            val prefs = getSharedPreferences("arzu_prefs", Context.MODE_PRIVATE)
            // The stored flag is read once and remembered, so the dialog is not offered again
            // after OK is pressed in this composition.
            val privacyAgreed = remember { mutableStateOf(prefs.getBoolean("privacy_agreed", false)) }
            val showPrivacy = remember { mutableStateOf(!privacyAgreed.value) }

            CompositionLocalProvider(LocalLang provides langStore, LocalLayoutDirection provides direction) {
                MaterialTheme(
                    colorScheme = appColors,
                    shapes = appShapes,
                    typography = appTypography,
                    content = {
                        Surface(modifier = Modifier.fillMaxSize()) {
                            AppNavGraph(navController)
                        }
                        if (showPrivacy.value) {
                            // onDismissRequest does nothing, so back presses and outside taps
                            // cannot close this dialog. Only OK, which persists the flag, or
                            // cancel, which finishes the activity, leaves it.
                            AlertDialog(
                                onDismissRequest = {},
                                text = { Text("隐私政策") },
                                confirmButton = {
                                    TextButton(onClick = {
                                        prefs.edit().putBoolean("privacy_agreed", true).apply()
                                        privacyAgreed.value = true
                                        showPrivacy.value = false
                                    }) { Text(stringResource(android.R.string.ok)) }
                                },
                                dismissButton = {
                                    TextButton(onClick = { finish() }) {
                                        Text(stringResource(android.R.string.cancel))
                                    }
                                }
                            )
                        } else if (showKa.value) {
                            // Because of the else-if chain, this dialog appears only after the
                            // privacy dialog is gone. It closes by dismissal or OK without
                            // changing any setting.
                            AlertDialog(
                                onDismissRequest = { showKa.value = false },
                                text = { Text("允许后台运行") },
                                confirmButton = {
                                    TextButton(onClick = { showKa.value = false }) {
                                        Text(stringResource(android.R.string.ok))
                                    }
                                }
                            )
                        } else if (showKb.value) {
                            // This dialog shows only when neither earlier dialog is pending.
                            AlertDialog(
                                onDismissRequest = { showKb.value = false },
                                text = { Text("开启通知") },
                                confirmButton = {
                                    TextButton(onClick = { showKb.value = false }) {
                                        Text(stringResource(android.R.string.ok))
                                    }
                                }
                            )
                        }
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 回到前台立即拉取一次通知，无需等定时器
        NotifyPoller.poll(true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this newest one. handleIntent then updates
        // pendingDeeplink, which the running composition picks up.
        setIntent(intent)
        handleIntent(intent)
    }

    // ── Android 13+ 通知权限 ──────────────────────────────────────
    private fun requestNotifPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions return
        // without asking.
        if (Build.VERSION.SDK_INT < 33) return
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The result callback ignores the outcome; runCatching keeps a launch failure from
            // interrupting onCreate.
            runCatching { notifPermLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS) }
        }
    }

    // ── 深链解析 ─────────────────────────────────────────────────
    // 支持格式：
    //   arzu://open?type=goods&id=123
    //   arzu://open?type=chat&id=456
    //   arzu://open?type=update
    //   http(s)://203.0.113.10/open?type=...
    private fun handleIntent(intent: Intent?) {
        // A missing intent or data URI leaves pendingDeeplink unchanged.
        val data = intent?.data ?: return
        val isArzuScheme = data.scheme == "arzu"
        // A web link is accepted only with the expected host and a path starting with "/open".
        // Other schemes are ignored.
        val isUniversalLink = (data.scheme == "http" || data.scheme == "https") &&
            data.host == "203.0.113.10" &&
            (data.path ?: "").startsWith("/open")
        if (!isArzuScheme && !isUniversalLink) return

        // A missing id becomes empty, which drops the id-based types below. A missing type drops
        // the link.
        val id = data.getQueryParameter("id") ?: ""
        val type = data.getQueryParameter("type") ?: return

        // Tokens take the form "goods:123" or "order:7". A chat link without shop yields
        // "chat:456:". Tab and update tokens carry no id.
        when (type) {
            // 商品详情
            "goods" -> if (id.isNotEmpty()) pendingDeeplink.value = "goods:$id"
            // 订单详情
            "order" -> if (id.isNotEmpty()) pendingDeeplink.value = "order:$id"
            // 聊天室
            "chat" -> if (id.isNotEmpty()) {
                val shop = data.getQueryParameter("shop") ?: ""
                pendingDeeplink.value = "chat:$id:$shop"
            }
            // 促销消息 tab
            "promotion" -> pendingDeeplink.value = "promotion"
            // 系统消息 tab
            "system" -> pendingDeeplink.value = "system"
            // 强制更新
            "update" -> pendingDeeplink.value = "update"
            else -> { /* 未知类型，忽略 */ }
        }
    }

    private fun consumeDeeplink(nav: NavHostController, dl: String) {
        // runCatching swallows navigation errors so a bad link cannot crash the activity.
        // runCatching is inline, so the returns below leave consumeDeeplink itself.
        runCatching {
            when {
                dl.startsWith("goods:") -> {
                    // A non-numeric id, for example "goods:abc", makes toLongOrNull return null,
                    // so the method returns without navigating.
                    val goodsId = dl.removePrefix("goods:").toLongOrNull() ?: return
                    nav.navigate(Nav.goodsDetail(goodsId))
                }
                dl.startsWith("order:") -> {
                    val orderId = dl.removePrefix("order:").toLongOrNull() ?: return
                    nav.navigate(Nav.orderDetail(orderId))
                }
                dl.startsWith("chat:") -> {
                    val parts = dl.removePrefix("chat:")
                    // "chat:456:12" gives merchantId "456" and shop "12". "chat:456:" gives an
                    // empty shop.
                    val merchantId = parts.substringBefore(":")
                    // If there is no ":" the default "" is used, so the shop is empty.
                    val shop = parts.substringAfter(":", "")
                    // A token such as "chat::12" has an empty merchantId and is not navigated.
                    if (merchantId.isNotEmpty()) {
                        nav.navigate(Nav.chatRoom(merchantId, shop))
                    }
                }
                dl == "promotion" || dl == "system" -> {
                    // The requested tab is stored on App before navigating.
                    App.get().pendingMessageTab = if (dl == "promotion") "promotion" else "system"
                    // 回到 Main tab 的消息页，先关掉压在 main 之上的页面
                    val mainEntry = runCatching { nav.getBackStackEntry("main") }.getOrNull()
                    // If "main" is not on the back stack, it is navigated to. Otherwise everything
                    // above it is popped while "main" itself is kept.
                    if (mainEntry == null) nav.navigate("main") else nav.popBackStack("main", false)
                    // The tab switch is passed through the saved state of the "main" entry. If
                    // that entry still cannot be found, the exception is swallowed by the outer
                    // runCatching.
                    nav.getBackStackEntry("main").savedStateHandle.set("switchTab", "MESSAGE")
                }
                dl == "update" -> {
                    // 弹出强制更新对话框
                    App.get().forceUpdateDialog = true
                }
            }
        }
    }
}
