package com.seldetix.app.feature.mine

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.Avatar
import com.seldetix.app.core.ui.Brand
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Internal so other files in the module can share the brand blue; here it is the middle stop of
 * the header gradient and the OrderEntry label colour.
 */
internal val MineBlue = Brand
private val MineBlueTop = Color(0xFF6FA5F9)
private val LogoutRed = Color(0xFFF4363C)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(nav: NavHostController) {
    val app = App.get()
    val lang = LocalLang.current
    val scope = rememberCoroutineScope()
    // Coupon total shown in the stats row; it is reset to 0 on logout, when the session is
    // missing, or when the response has no usable total.
    var couponCount by remember { mutableIntStateOf(0) }
    var refreshing by remember { mutableStateOf(false) }
    // Shared by the first-launch effect and pull-to-refresh. Without a session it clears the
    // profile and count and returns without any request. Otherwise it loads the profile first and
    // then the coupon total.
    suspend fun loadAll() {
        if (!app.session.isLogin) { app.profile = null; couponCount = 0; return }
        app.loadProfile()
        // A failed coupon request is swallowed, so couponCount keeps its previous value even
        // though the profile load above has already run.
        try {
            val c = call { app.net.api.couponMine(q()) }
            // Takes "total" only when it is a JSON primitive. For example {"total":3} gives 3,
            // while a missing key, JSON null, a non-object body or a non-numeric value falls
            // through runCatching or the null check to 0.
            couponCount = runCatching { c.asJsonObject.get("total")?.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull() ?: 0
        } catch (_: Throwable) {}
    }
    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) { loadAll() }
    // Read on every recomposition. The logged flag used by the card, stats and logout button comes
    // from this profile, not from the session.
    val profile = app.profile
    val logged = profile != null
    var showUpdate by remember { mutableStateOf(false) }
    // 动态菜单；为空则回退本地硬编码
    var dynMenu by remember { mutableStateOf<List<JsonObject>>(emptyList()) }

    // Builds the server-driven menu. Any failure leaves dynMenu empty, which makes the screen fall
    // back to the hardcoded rows below.
    LaunchedEffect(Unit) {
        try {
            val data = call { loadMineData(app) }
            // Entries in "list" that are not JSON objects are dropped. If none remain, no fallback
            // extras are added and dynMenu stays empty.
            val list = data.arr("list").filterIsInstance<JsonObject>()
            if (list.isNotEmpty()) {
                // 按 jump_path 关键字判重，追加缺失的入口
                val existing = list.map { it.s("jump_path") }.toSet()
                // Substring match against every server jump_path, so one path such as
                // "/pages/activity/lottery" satisfies both the "lottery" and "activity" checks.
                fun has(key: String) = existing.any { it.contains(key) }
                val extras = mutableListOf<JsonObject>()
                // Each extra entry is appended only when no server path matches its keywords. It
                // carries type 1 and a sort value (15, 16, 18 or 19) that places it among the
                // server entries.
                if (!has("lottery") && !has("activity")) extras.add(JsonObject().apply {
                    addProperty("title_zh", "幸运大转盘"); addProperty("title_ug", "لوتاتىنىڭ چوڭ دىسكىسى")
                    addProperty("icon", "🎰"); addProperty("jump_path", "/pages/activity/lottery"); addProperty("type", 1); addProperty("sort", 15)
                })
                if (!has("message")) extras.add(JsonObject().apply {
                    addProperty("title_zh", "消息中心"); addProperty("title_ug", "خەۋەر مەركىزى")
                    addProperty("icon", "📨"); addProperty("jump_path", "/pages/message/index"); addProperty("type", 1); addProperty("sort", 18)
                })
                if (!has("review")) extras.add(JsonObject().apply {
                    addProperty("title_zh", "我的评价"); addProperty("title_ug", "مېنىڭ باھام")
                    addProperty("icon", "⭐"); addProperty("jump_path", "/pages/review/mine"); addProperty("type", 1); addProperty("sort", 19)
                })
                if (!has("withdraw") && !has("wallet")) extras.add(JsonObject().apply {
                    addProperty("title_zh", "我的钱包"); addProperty("title_ug", "\u0645\u06d0\u0646\u0649\u06ad \u062e\u06d5\u0644\u0642 \u067e\u06c7\u0644\u0649\u0645")
                    addProperty("icon", "👛"); addProperty("jump_path", "/pages/wallet/withdraw"); addProperty("type", 1); addProperty("sort", 16)
                })
                // sortedBy is stable, so entries with equal sort keep list order, with server
                // entries ahead of extras. For example, server sorts 10 and 20 plus all four
                // extras give the order 10, 15, 16, 18, 19, 20.
                dynMenu = (list + extras).sortedBy { it.i("sort") }
            }
        } catch (_: Throwable) { /* fallback to static */ }
    }
    // Stays empty until the config arrives; an empty value hides the footer.
    var copyright by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        try {
            val c = call { loadSiteConfig(app) }
            copyright = lang.name(c.s("copyright_zh"), c.s("copyright_ug"))
        } catch (_: Throwable) {}
    }

    PullToRefreshBox(isRefreshing = refreshing, onRefresh = {
        scope.launch { refreshing = true; try { loadAll() } finally { refreshing = false } }
    }) {
        // The gradient is light blue at the top, brand blue by 28% of the height and gray from 42%
        // on, so the title, user card and stats sit on blue and the cards below sit on gray.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(
                    Brush.verticalGradient(
                        0f to MineBlueTop, 0.28f to MineBlue, 0.42f to bgGray, 1f to bgGray
                    )
                )
        ) {
            // 标题
            Box(Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 4.dp)) {
                Text(tr("tab_mine"), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Center))
            }

            // 用户卡
            Row(
                Modifier.fillMaxWidth().clickable { if (logged) nav.navigate("profile_edit") else nav.navigate("login") }
                    .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole row is clickable, opening profile_edit when logged in and the login
                // route otherwise.
                if (logged) {
                    Avatar(profile?.s("avatar") ?: "", 64.dp)
                } else {
                    // When logged out, the app's own launcher icon stands in for the avatar.
                    val ctx = LocalContext.current
                    // Remembered without keys, so the drawable is rasterised once while this
                    // branch stays composed.
                    val appIcon = remember {
                        runCatching {
                            val d = ctx.packageManager.getApplicationIcon(ctx.packageName)
                            // Drawables with no intrinsic size report -1, and createBitmap rejects
                            // non-positive sizes. Clamping turns -1 into a 1x1 bitmap instead of
                            // an exception.
                            val w = d.intrinsicWidth.coerceAtLeast(1); val h = d.intrinsicHeight.coerceAtLeast(1)
                            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                            d.setBounds(0, 0, w, h); d.draw(Canvas(bmp)); bmp.asImageBitmap()
                        }.getOrNull()
                    }
                    // A failed conversion gives null from runCatching, which falls back to an
                    // empty Avatar.
                    if (appIcon != null) Image(appIcon, null, modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.White))
                    else Avatar("", 64.dp)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // A null profile or an empty nickname both show the login label.
                    Text(profile?.s("nickname")?.takeIf { it.isNotEmpty() } ?: tr("login"), color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    if (logged) {
                        Spacer(Modifier.height(7.dp))
                        Box(
                            Modifier.clip(RoundedCornerShape(15.dp)).background(Color(0x38FFFFFF)).padding(horizontal = 11.dp, vertical = 3.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("👑", fontSize = 10.sp); Spacer(Modifier.width(4.dp))
                                Text(tr("member"), color = Color.White, fontSize = 11.sp)
                            }
                        }
                    }
                }
                if (logged) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color(0xD9FFFFFF))
            }
            // Extra tappable login prompt shown only when logged out, under the user card.
            if (!logged) {
                Text(tr("login_first"), color = Color(0xD9FFFFFF), fontSize = 12.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(top = 3.dp).clickable { nav.navigate("login") })
            }

            // 资产
            Row(
                Modifier.padding(horizontal = 12.dp, vertical = 15.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(13.dp)).background(Color(0x29FFFFFF)).padding(vertical = 15.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Balance is shown as the profile's string with a yuan sign, or "¥0.00" when
                // logged out. Tapping it goes through needLogin to the withdraw route.
                StatItem("¥" + (profile?.s("balance") ?: "0.00"), tr("balance"), Modifier.weight(1f)) {
                    needLogin(app, nav) { nav.navigate("withdraw") }
                }
                // Points come from the profile as a number; without a profile the figure is 0.
                StatItem((if (profile != null) profile.i("points") else 0).toString(), tr("points"), Modifier.weight(1f)) {
                    needLogin(app, nav) { nav.navigate("sign_in") }
                }
                // Uses the count loaded by loadAll; tapping it opens the user's own coupon list.
                StatItem(couponCount.toString(), tr("coupon"), Modifier.weight(1f)) {
                    needLogin(app, nav) { nav.navigate(Nav.coupon("mine")) }
                }
            }

            // 订单
            MineWhiteCard(Modifier.padding(horizontal = 12.dp)) { MineOrdersCard(app, nav) }

            Spacer(Modifier.height(10.dp))

            // 功能入口
            Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A non-empty server menu replaces the fallback list entirely; the two are never
                // shown together.
                if (dynMenu.isNotEmpty()) {
                    dynMenu.forEach { m ->
                        val icon = m.s("icon").ifEmpty { "⚙️" }
                        val title = lang.name(m.s("title_zh"), m.s("title_ug"))
                        // The update dialog flag is passed in as a lambda so openMenuJump can open
                        // it without holding screen state.
                        MenuRow(icon, title, null) { openMenuJump(nav, { showUpdate = true }, app, m) }
                    }
                } else {
                    // 兜底：动态菜单为空时用本地硬编码
                    MenuRow("💰", "我的钱包", null) { needLogin(app, nav) { nav.navigate("withdraw") } }
                    MenuRow("🎰", "幸运大转盘", null) { needLogin(app, nav) { nav.navigate("lottery") } }
                    MenuRow("📨", "消息中心", null) { needLogin(app, nav) { nav.navigate("message_center") } }
                    MenuRow("⭐", "我的评价", null) { needLogin(app, nav) { nav.navigate("review_mine") } }
                    MenuRow("📍", tr("address_list"), null) { needLogin(app, nav) { nav.navigate("address") } }
                    MenuRow("🎫", tr("coupon_mine"), null) { needLogin(app, nav) { nav.navigate(Nav.coupon("mine")) } }
                    MenuRow("❤️", tr("favorite"), null) { needLogin(app, nav) { nav.navigate("favorite") } }
                    MenuRow("👣", tr("footprints"), null) { needLogin(app, nav) { nav.navigate("history") } }
                    MenuRow("🏆", tr("points_rank"), null) { needLogin(app, nav) { nav.navigate("rank") } }
                    // Both ranking rows open the same rank route.
                    MenuRow("💰", tr("spend_rank"), null) { needLogin(app, nav) { nav.navigate("rank") } }
                    MenuRow("💬", tr("service"), null) { needLogin(app, nav) { nav.navigate("chat_list") } }
                    MenuRow("🤝", tr("distribution"), null) { needLogin(app, nav) { nav.navigate("distribution") } }
                    // Settings and update check are the only fallback rows reachable without
                    // logging in.
                    MenuRow("⚙️", tr("settings"), null) { nav.navigate("settings") }
                    MenuRow("🔄", tr("check_update"), null) { showUpdate = true }
                }
            }

            // The logout button appears only while a profile is loaded.
            if (logged) {
                Spacer(Modifier.height(18.dp))
                // clearMineSession is launched asynchronously. The profile and cart count are
                // cleared and the toast shown right away, so the screen switches to the logged-out
                // layout without waiting for it.
                Box(
                    Modifier.padding(horizontal = 12.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp))
                        .background(LogoutRed).clickable { scope.launch { clearMineSession(app) }; app.profile = null; app.cartCount = 0; app.toast(tt("logout_ok")) }
                        .padding(vertical = 13.dp), contentAlignment = Alignment.Center
                ) { Text(tr("logout"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
            }
            if (copyright.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                Text(copyright, color = Color(0xFF9AA9BD), fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
    // The update dialog is drawn outside the scrolling content whenever the flag is set; its
    // dismiss callback clears the flag.
    if (showUpdate) UpdateChecker({ showUpdate = false })
}

/** 未登录拦截：跳登录 */
internal fun needLogin(app: App, controller: NavHostController, block: () -> Unit) {
    // Checks the session rather than the profile, so a session with no loaded profile still passes
    // through to block.
    if (!app.session.isLogin) controller.navigate("login") else block()
}

/** 写入 main 的 savedStateHandle 以切换底部标签页 */
private fun switchTab(controller: NavHostController, id: String) {
    runCatching { controller.getBackStackEntry("main").savedStateHandle["switchTab"] = id }
}

@Composable
private fun MineWhiteCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Rounded card with the theme card background and 14dp inner padding, used to hold the orders
    // section.
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(cardBg()).padding(14.dp), content = content)
}

@Composable
private fun StatItem(value: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The whole column is the tap target; the value uses NumText in white at 18sp.
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        NumText(value, Color.White, 18.sp, true)
        Spacer(Modifier.height(5.dp)); Text(label, color = Color(0xD9FFFFFF), fontSize = 12.sp)
    }
}

@Composable
internal fun OrderEntry(icon: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Icon-over-label order shortcut with a 4dp vertical pad inside the click area.
    Column(modifier.clickable(onClick = onClick).padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(icon, fontSize = 26.sp); Spacer(Modifier.height(6.dp)); Text(label, color = MineBlue, fontSize = 12.sp)
    }
}

@Composable
private fun MenuRow(icon: String, title: String, subtitle: String?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits in a 36dp circle with a translucent blue tint.
        Box(Modifier.size(36.dp).clip(CircleShape).background(Color(0x142E7CF6)), contentAlignment = Alignment.Center) { Text(icon, fontSize = 17.sp) }
        Spacer(Modifier.width(11.dp))
        Text(title, color = textMain, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // The subtitle and its spacing appear only when a subtitle is given.
        if (subtitle != null) { Text(subtitle, color = Color(0xFF8FA8C9), fontSize = 12.sp); Spacer(Modifier.width(6.dp)) }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color(0xFFB9C3D0), modifier = Modifier.size(20.dp))
    }
}

/** 动态菜单 jump_path → 本地路由映射 */
private fun openMenuJump(controller: NavHostController, showUpdate: () -> Unit, app: App, m: JsonObject) {
    // Exact paths are matched first; only unmatched paths reach the substring rules below.
    val path = m.s("jump_path")
    if (m.i("type") == 3 && path == "check_update") { showUpdate(); return }
    // The substring rules are checked in order, so the first keyword wins. For example
    // "/pages/rank/index?t=spend" opens rank, and a path containing both "review" and "message"
    // opens review_mine.
    when (path) {
        "check_update" -> showUpdate()
        "/pages/address/list" -> needLogin(app, controller) { controller.navigate("address") }
        "/pages/coupon/list" -> needLogin(app, controller) { controller.navigate(Nav.coupon("mine")) }
        "/pages/favorite/index" -> needLogin(app, controller) { controller.navigate("favorite") }
        "/pages/history/index" -> needLogin(app, controller) { controller.navigate("history") }
        "/pages/settings/index" -> controller.navigate("settings")
        "/pages/merchant/apply" -> needLogin(app, controller) { controller.navigate("merchant_apply") }
        "/pages/distribution/index" -> needLogin(app, controller) { controller.navigate("distribution") }
        "/pages/message/index" -> needLogin(app, controller) { controller.navigate("message_center") }
        "/pages/chat/list" -> needLogin(app, controller) { controller.navigate("chat_list") }
        else -> when {
            path.startsWith("/pages/rank/index") -> needLogin(app, controller) { controller.navigate("rank") }
            path.contains("lottery") || path.contains("activity") -> needLogin(app, controller) { controller.navigate("lottery") }
            path.contains("review") -> needLogin(app, controller) { controller.navigate("review_mine") }
            path.contains("message") -> needLogin(app, controller) { controller.navigate("message_center") }
            // Any path that matches no rule does nothing when tapped.
            path.contains("withdraw") || path.contains("wallet") -> needLogin(app, controller) { controller.navigate("withdraw") }
            else -> {} // app_download 等不跳转
        }
    }
}
