/*
 * Settings pages of the app, drawn with Jetpack Compose. The main list fetches its rows from the
 * server. It draws each row by its numeric type, as a plain row, a cache row or a dark-mode
 * switch, and sends plain-row taps through openJump to in-app routes or the web view. The security
 * page shows the masked mobile number from the profile. It keeps the password fields as state
 * holders and hands them, with the saving flag, to submitPasswordChange. The about and text pages
 * show fixed content: an HTML logo block, and section lists picked by language code.
 */
package com.seldetix.app.feature.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.Coil
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.localLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.DarkMode
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/** 设置列表：由后端下发的配置项（settingItems）驱动。 */
@Composable
fun SettingsScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val store = localLang.current
    // Starts as "", so the cache row shows an empty value until the size effect below has
    // finished.
    var cacheSize by remember { mutableStateOf("") }
    var items by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // loading starts true so the first frame shows the loader rather than EmptyBox before load()
    // has run.
    var loading by remember { mutableStateOf(true) }; var failed by remember { mutableStateOf(false) }

    // Used both for the first load and for retry. Any failure in the request or in parsing leaves
    // items as they were and sets failed. Entries of "list" that are not JSON objects are dropped
    // by mapNotNull. loading is cleared on both paths.
    suspend fun load() {
        loading = true; failed = false
        runCatching { items = call { app.net.api.settingItems("app") }.arr("list").mapNotNull { it as? JsonObject } }
            .onFailure { failed = true }
        loading = false
    }

    // Runs once when the screen enters composition. It adds the Coil disk cache size to the total
    // length of every other file under cacheDir (the disk cache's own folder is skipped, as its
    // default place is inside cacheDir). Any exception turns the label into "", so the row shows
    // an empty value instead of failing.
    LaunchedEffect(Unit) {
        cacheSize = runCatching {
            val loader = Coil.imageLoader(app)
            val diskSize = loader.diskCache?.size ?: 0L
            val cacheDir = app.cacheDir
            // onEnter returning false stops the walk from descending into the disk-cache folder.
            // When diskCache is null, the comparison is with null, so every folder is entered.
            // Only regular files add to the sum.
            val fileSize = cacheDir.walkBottomUp().onEnter { it != loader.diskCache?.directory?.toFile() }.filter { it.isFile }.sumOf { it.length() }
            // For example, a 2,000,000-byte disk cache plus 500,000 bytes of other files gives
            // 2,500,000 bytes. That is over 1048576, so the label is "2.4 MB".
            formatSize(diskSize + fileSize)
        }.getOrDefault("")
    }
    // Kept as its own effect so the list request starts independently of the cache-size walk.
    // Later retries go through scope.launch instead.
    LaunchedEffect(Unit) { load() }

    PageScaffold(tr("settings"), onBack = { nav.popBackStack() }) {
        when {
            // The order matters. While loading, the loader wins. After a failure, ErrorRetry is
            // shown even if older items exist. Only a successful but empty list shows EmptyBox.
            loading -> LoadingBox(); failed -> ErrorRetry({ scope.launch { load() } }); items.isEmpty() -> EmptyBox()
            else -> Column(
                Modifier.fillMaxSize().background(bgGray).verticalScroll(rememberScrollState()).padding(12.dp, 10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                for (o in items) {
                    // A missing or empty icon falls back to a default emoji.
                    val icon = o.s("icon").ifEmpty { "⚙️" }
                    // Both localized titles are passed to the language store, and the one it
                    // returns is shown.
                    val title = store.name(o.s("title_zh"), o.s("title_ug"))
                    val jump = o.s("jump_path")
                    // Type comes from the server. 3 is a row with an optional value on the right.
                    // 2 is the dark-mode switch, which ignores jump_path. Every other value opens
                    // jump_path through openJump.
                    when (o.i("type")) {
                        // Only the clear_cache row shows the size label. Other type-3 rows pass
                        // null, so they show just the arrow, and tapping them does nothing.
                        3 -> SetRow(icon, title, if (jump == "clear_cache") cacheSize else null) {
                            if (jump == "clear_cache") scope.launch {
                                // The three clears share one runCatching, so an exception stops
                                // the remaining steps. Memory cache, then disk cache, then the
                                // whole cacheDir are cleared. The label and toast below run
                                // whatever happened here.
                                runCatching { Coil.imageLoader(app).memoryCache?.clear(); Coil.imageLoader(app).diskCache?.clear(); app.cacheDir.deleteRecursively() }
                                cacheSize = "0 KB"; app.toast(tt("cache_cleared"))
                            }
                        }
                        2 -> SwitchRow(icon, title, DarkMode.enabled) {
                            // The in-memory flag is set first so the UI switches at once. apply()
                            // then writes the preference without blocking.
                            DarkMode.enabled = it
                            app.getSharedPreferences("arzu_prefs", Context.MODE_PRIVATE).edit().putBoolean("dark_mode", it).apply()
                        }
                        else -> SetRow(icon, title) { openJump(nav, jump) }
                    }
                }
            }
        }
    }
}

/**
 * The "/pages/settings/" cases (page?key=, about, text?type=) must stay above the generic
 * "/pages/" case, or those paths would open in the web view. A path matching nothing does nothing
 * when tapped.
 */
private fun openJump(nav: NavHostController, p: String) {
    // Branches are tried top to bottom. With no else branch, an unmatched path falls through
    // silently.
    when {
        p == "app_notify" -> nav.navigate("settings_notify")
        p == "/pages/profile/edit" -> nav.navigate("profile_edit")
        p == "/pages/settings/account" -> nav.navigate("settings_security")
        p == "/pages/merchant/apply" -> nav.navigate(Nav.webView("https://shop.example/#/pages/merchant/apply"))
        // Everything after the first "key=" becomes the page key. For example,
        // "/pages/settings/page?key=terms" gives "terms", and any later query parameters stay
        // attached to it.
        p.startsWith("/pages/settings/page?key=") -> nav.navigate(Nav.settingsPage(p.substringAfter("key=")))
        p == "/pages/settings/about" -> nav.navigate("settings_about")
        // The type is appended to the route as is. For example, "…/text?type=faq" navigates to
        // "settings_text/faq". SettingsTextScreen treats any unknown type as the privacy policy.
        p.startsWith("/pages/settings/text?type=") -> nav.navigate("settings_text/" + p.substringAfter("type="))
        // The whole path, leading slash included, is appended after the "#" of the web base, so
        // the web view opens the matching page route.
        p.startsWith("/pages/") -> nav.navigate(Nav.webView("https://shop.example/#$p"))
    }
}

/**
 * The whole row is the click target. The title's weight(1f) takes the free width, which pushes the
 * value and arrow to the right edge. A non-null value, even "", also adds the 6 dp gap.
 */
@Composable
private fun SetRow(icon: String, title: String, value: String? = null, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).clickable(onClick = onClick).padding(14.dp, 11.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp).clip(CircleShape).background(Color(0x142E7CF6)), contentAlignment = Alignment.Center) {
            Text(icon, fontSize = 17.sp)
        }
        Spacer(Modifier.width(11.dp))
        Text(title, modifier = Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF1A1A1A))
        if (value != null) { Text(value, fontSize = 12.sp, color = Color(0xFF8FA8C9)); Spacer(Modifier.width(6.dp)) }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(20.dp), tint = Color(0xFFB9C3D0))
    }
}

/**
 * Unlike SetRow, the row itself is not clickable; only the Switch reacts. The switch shows `on`
 * and reports taps through onChange, so it moves only if the caller's source value changes.
 */
@Composable
internal fun SwitchRow(icon: String, title: String, on: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp, 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp).clip(CircleShape).background(Color(0x142E7CF6)), contentAlignment = Alignment.Center) { Text(icon, fontSize = 17.sp) }
        Spacer(Modifier.width(11.dp))
        Text(title, modifier = Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF1A1A1A))
        Switch(checked = on, onCheckedChange = onChange, colors = SwitchDefaults.colors(checkedTrackColor = brand))
    }
}

/** 账户安全：旧/新密码修改。 */
@Composable
fun SettingsSecurityScreen(nav: NavHostController) {
    val app = App.get(); val scope = rememberCoroutineScope()
    // Profile JSON. It may be null, and then the mobile row shows an empty value.
    val p = app.profile
    // Kept as MutableState holders, not just delegated vars, so submitPasswordChange receives the
    // holders themselves rather than copies of the current strings.
    val oldPwdS = remember { mutableStateOf("") }; val newPwdS = remember { mutableStateOf("") }
    var oldPwd by oldPwdS; var newPwd by newPwdS
    val savingS = remember { mutableStateOf(false) }; var saving by savingS
    PageScaffold(tr("account_security"), onBack = { nav.popBackStack() }) {
        Column(
            Modifier.fillMaxSize().background(bgGray).verticalScroll(rememberScrollState()).padding(12.dp, 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // 当前手机号（打码）
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("mobile"), fontSize = 14.sp, color = textSub); Spacer(Modifier.weight(1f))
                // A missing, null or non-primitive "mobile", or a failing read, gives "".
                // maskMobile leaves any string that is not 11 characters long unchanged. An
                // 11-character number such as "13812345678" becomes "138****5678".
                NumText((p?.runCatching { get("mobile")?.takeIf { it.isJsonPrimitive }?.asString }?.getOrNull() ?: "").let(::maskMobile), textMain, 14.sp)
            }
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp)) {
                Text(tr("change_pwd"), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = textMain)
                Spacer(Modifier.height(10.dp))
                PwdField(tr("old_pwd"), oldPwd) { oldPwd = it }
                Spacer(Modifier.height(8.dp)); PwdField(tr("new_pwd"), newPwd) { newPwd = it }
                Spacer(Modifier.height(14.dp))
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(brand)
                        .clickable(enabled = !saving) {
                            // One toast covers both an empty old password and a new one shorter
                            // than 6 characters. return@clickable leaves the handler before saving
                            // is touched.
                            if (oldPwd.isEmpty() || newPwd.length < 6) { app.toast(tt("new_pwd_min")); return@clickable }
                            // Set before launching so the button is disabled and shows the loading
                            // label at once. Here it is only ever set to true; savingS is handed
                            // to submitPasswordChange.
                            saving = true
                            scope.launch { submitPasswordChange(app, oldPwdS, newPwdS, savingS) }
                        }.padding(0.dp, 12.dp),
                    contentAlignment = Alignment.Center,
                ) { Text(tr(if (saving) "loading" else "save"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}

/**
 * A controlled, single-line field: the caller stores the text, and the input is drawn masked.
 */
@Composable private fun PwdField(hint: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(), placeholder = { Text(hint, color = textSub, fontSize = 14.sp) },
        visualTransformation = PasswordVisualTransformation(), singleLine = true)
}

/** 11 位手机号中间四位打码。 */
private fun maskMobile(m: String): String =
    if (m.length == 11) m.substring(0, 3) + "****" + m.substring(7) else m

/**
 * Thresholds are binary (1024, 1048576). The KB case truncates by integer division, so 1536 bytes
 * gives "1 KB". The MB case keeps one decimal and uses the default locale's decimal separator.
 */
private fun formatSize(bytes: Long): String = when {
    // For example, 1,572,864 bytes gives 1.5 after two divisions by 1024, so the result is "1.5
    // MB".
    bytes >= 1048576L -> String.format("%.1f MB", bytes / 1024f / 1024f)
    bytes >= 1024L -> "${bytes / 1024} KB"
    else -> "$bytes B"
}

@Composable
fun SettingsAboutScreen(nav: NavHostController) = PageScaffold(tr("about_app"), onBack = { nav.popBackStack() }) {
    // The logo block is drawn at 108 units wide and high. The rtl flag from the current language
    // sets the text direction of the rendered HTML.
    HtmlContent(brandLogo(108), LocalLang.current.rtl)
}

/** App icon and name, centred, for the about page. */
private fun brandLogo(size: Int) =
    """<p style="text-align:center"><img src="file:///android_res/mipmap/ic_launcher.png" width="$size" height="$size"></p><h3 style="text-align:center">${tt("app_name")}</h3>"""

/** 静态文档：隐私政策 / 常见问题 / 信息收集清单（中/维分段）。 */
@Composable
fun SettingsTextScreen(nav: NavHostController, type: String) {
    val store = localLang.current
    // The title and sections are picked together from the route's type. Any value other than "faq"
    // or "collect" shows the privacy policy.
    val (title, sections) = when (type) {
        "faq" -> tr("faq") to faqSections(store.lang)
        "collect" -> tr("collect_list") to collectSections(store.lang)
        else -> tr("privacy_policy") to privacySections(store.lang)
    }
    PageScaffold(title, onBack = { nav.popBackStack() }) {
        Column(
            Modifier.fillMaxSize().background(bgGray).verticalScroll(rememberScrollState()).padding(12.dp, 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each pair becomes one card: the first string is the bold heading, and the second is
            // the body text below it.
            for ((h, body) in sections) Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp)) {
                Text(h, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = textMain); Spacer(Modifier.height(6.dp))
                Text(body, fontSize = 13.sp, color = textSub, lineHeight = 20.sp)
            }
        }
    }
}

/**
 * A language code equal to "ug" selects the first list. Every other code gets the second list.
 * collectSections and privacySections follow the same rule.
 */
private fun faqSections(lang: String): List<Pair<String, String>> = if (lang == "ug") listOf(
    "قانداق زاكاز قىلىمەن؟" to "مال تەپسىلاتى بېتىدە ئۆلچەمنى تاللاپ «سېتىۋېلىش» نى بېسىپ، زاكاز جەزملەش بېتىدە ئادرېس ۋە چىقىم قىلىش ئۇسۇلىنى تاللاڭ.",
    "زاكازىمنى قانداق تەكشۈرىمەن؟" to "«مېنىڭ» بېتىدە «زاكازلىرىم» غا كىرىپ بارلىق زاكاسلارنىڭ ھالىتىنى كۆرەلەيسىز.",
    "مال قايتۇرغىلى بولامدۇ؟" to "تاۋارنى تاپشۇرۇۋالغاندىن كېيىن 7 كۈن ئىچىدە سەۋەبسىز قايتۇرغىلى بولىدۇ (بەزى ئالاھىدە تاۋارلار بۇنىڭ سىرتىدا).",
    "خېرىدار مۇلازىمىتىگە قانداق ئۇلىنىمەن؟" to "«مېنىڭ» بېتىدە «خېرىدار مۇلازىمىتى» نى بېسىپ توردا پاراڭلىشىڭ.",
) else listOf(
    "如何下单？" to "在商品详情页选择规格后点击「立即购买」，在确认订单页选择收货地址和支付方式即可。",
    "如何查询订单？" to "在「我的」页面进入「我的订单」，可查看全部订单状态。",
    "可以退货吗？" to "收货后7天内支持无理由退货（部分特殊商品除外）。",
    "如何联系客服？" to "在「我的」页面点击「联系客服」即可在线咨询。",
)

/**
 * Both lists hold six headed sections, in the same order, so the two languages line up card for
 * card.
 */
private fun collectSections(lang: String): List<Pair<String, String>> = if (lang == "ug") listOf(
    "ھېسابات ئۇچۇرى" to "تىزىملاتقاندا تېلېفون نومۇرىنى توپلايمىز. سىز ئۆزىڭىز بەلگىلىگەن ئىسىم-فامىلىسى، باش سۈرىتى، ئېلخەت ئادرېسى قاتارلىق ئۇچۇرلارنىمۇ ساقلايمىز.",
    "زاكاز ۋە تارقىتىش ئۇچۇرى" to "سىز زاكاز قىلغاندا، تاپشۇرۇۋېلىش ئادرېسى (ئىسىم، تېلېفون، رايون، تەپسىلىي ئادرېس)، تاللىغان تاۋارلار ۋە چىقىم قىلىش ئۇسۇلىنى توپلايمىز.",
    "ھەمكارلىق بىلەن ئالاقىلىشىش" to "سىز خېرىدار مۇلازىمىتىگە ئۇچۇر يوللىغاندا، سۆھبەت مەزمۇنى، ئاۋاز خاتىرىسى ۋە رەسىملەرنى ئالماشتۇرىمىز.",
    "قوللىنىشچان ھوقۇقلار" to "كامېرا: سىكانېر ۋە رەسىم تارتىش ئۈچۈن. مىكروفون: ئاۋازلىق پاراڭ ئۈچۈن. ساقلاش: رەسىم ساقلاش ۋە ئۈلگە چۈشۈرۈش ئۈچۈن. ئورۇن: ئادرېس تاللاش تەكلىپى ئۈچۈن. ئۇچۇرلاندۇرۇش: زاكاز ھالىتى ۋە تەشۋىقات خەۋەرلىرى ئۈچۈن.",
    "تېخنىكىلىق ۋە ئىشلىتىش ئۇچۇرلىرى" to "مەلۇماتلارنىڭ بىخەتەرلىكىنى قوغداش ۋە مۇلازىمىتىمىزنى ياخشىلاش ئۈچۈن، ئۈسكۈنە تىپى، ئىشلەتكۈچى سىستېما نۇسخىسى، يوللانغان ۋاقىت، كىرگەن بەت قاتارلىق تېخنىكىلىق ئۇچۇرلارنى توپلايمىز.",
    "ئۈچىنچى تەرەپكە تەمىنلەش" to "قانۇن تەلەپ قىلمىغۇچە، شەخسىي ئۇچۇرىڭىزنى ھېچقانداق ئۈچىنچى تەرەپكە تەمىنلىمەيمىز. چىقىم قىلىش جەريانىدا پەقەت تۆلەش تۈرىگە لازىملىق بولغان ئۇچۇرلارنىلا تۆلەش سۇپىسىغا ئەۋەتىمىز.",
) else listOf(
    "账户信息" to "注册时收集手机号。您主动填写的昵称、头像、邮箱等资料也会保存。",
    "订单与配送信息" to "下单时收集收货地址（姓名、电话、省市区、详细地址）、所选商品和支付方式。",
    "沟通交流信息" to "您与客服聊天时的对话内容、语音、图片等。",
    "请求的权限说明" to "相机：扫码和拍照。麦克风：语音聊天。存储：保存图片和下载安装包。位置：地址推荐。通知：订单状态和活动推送。",
    "技术与使用信息" to "为保障安全和优化体验，收集设备型号、系统版本、访问时间、页面浏览等技术信息。",
    "第三方共享" to "除非法律要求，我们绝不向任何第三方提供您的个人信息。支付时仅传输必要信息给支付平台。",
)

/**
 * Both lists hold eight sections, in matching order. Any change to one list has to be made in the
 * other to keep the two languages aligned.
 */
private fun privacySections(lang: String): List<Pair<String, String>> = if (lang == "ug") listOf(
    "كىرىش سۆزى" to "بۇ مەخپىيەتلىك سىياسىتى Marketly نىڭ سىزنىڭ شەخسىي ئۇچۇرلىرىڭىزنى قانداق توپلايدىغانلىقى، ئىشلىتىدىغانلىقى ۋە قوغدايدىغانلىقىنى چۈشەندۈرىدۇ.",
    "ئۇچۇر توپلاش ۋە ئىشلىتىش" to "بىز سىزنىڭ تېلېفون نومۇرى، ئىسىم-فامىلىسى، باش سۈرىتى، ئادرېسى، زاكاز تارقىتىش ئۇچۇرلىرىنى توپلايمىز. بۇلار پەقەت سىزگە مۇلازىمەت قىلىش، زاكاز بىر تەرەپ قىلىش ۋە خېرىدار مۇلازىمىتى ئۈچۈنلا ئىشلىتىلىدۇ.",
    "ھوقۇقلار" to "سىز ھەر ۋاقىت تۆلەندۈرگەن شەخسىي ئۇچۇرىڭىزنى كۆرۈش، ئۆزگەرتىش ۋە ئۆچۈرۈشنى تەلەپ قىلالايسىز. ھېساباتىڭىزنى ئۆچۈرۈشنى خالىسىڭىز خېرىدار مۇلازىمىتىگە ئۇچۇر يوللاڭ.",
    "ئۇچۇر بىخەتەرلىكى" to "بارلىق سانلىق مەلۇماتلار شىفىرلەنگەن ھالدا ساقلىنىدۇ ۋە يەتكۈزۈلىدۇ، پارولىڭىز ئېنىق ھالەتتە ساقلانمايدۇ. لازىم بولغاندا HTTPS شىفىرلىق تارقىتىش ئىشلىتىلىدۇ.",
    "ئۈچىنچى تەرەپكە تەمىنلەش" to "قانۇن تەلەپ قىلمىغۇچە، شەخسىي ئۇچۇرىڭىزنى ھېچقانداق ئۈچىنچى تەرەپكە تەمىنلىمەيمىز. چىقىم قىلىش جەريانىدا پەقەت تۆلەش تۈرىگە لازىملىق بولغان ئۇچۇرلارنىلا تۆلەش سۇپىسىغا ئەۋەتىمىز.",
    "مىنورلارنىڭ مەخپىيەتلىكى" to "14 يېشتىن تۆۋەن مىنورلارنىڭ ھېسابات ئېچىشىنى چەكلەيمىز. ئەگەر مىنورنىڭ ئاتا-ئانىسى ياكى قانۇنىي ۋەكىلى بىزگە قارىمىزچىلارنىڭ ئۇچۇرلىرىنى بىلگەنلىكىنى ھېس قىلسا دەرھال خېرىدار مۇلازىمىتىگە ئۇچۇر يوللىسۇن.",
    "سىياسەتنىڭ يېڭىلىنىشى" to "بۇ مەخپىيەتلىك سىياسىتى ۋاقىتتا يېڭىلىنىشى مۇمكىن. مۇھىم ئۆزگەرتىش بولغاندا بىز سىزگە بىلدۈرىمىز. داۋاملىق ئىشلىتىشىڭىز يېڭىلانغان سىياسەتكە قوشۇلغانلىقىڭىزنى بىلدۈرىدۇ.",
    "ئالاقىلىشىش" to "مەخپىيەتلىككە ئالاقىدار سوئاللىرىڭىز بولسا خېرىدار مۇلازىمىتى ئارقىلىق بىز بىلەن ئالاقىلىشىڭ.",
) else listOf(
    "前言" to "本隐私政策说明了 Marketly 如何收集、使用和保护您的个人信息。",
    "信息收集与使用" to "我们收集您的手机号、昵称、头像、收货地址、订单配送信息等。所有信息仅用于为您提供服务、处理订单和客户支持。",
    "您的权利" to "您可以随时查看、修改已提交的个人信息。如需删除账户，请联系客服。",
    "信息安全" to "所有数据均加密存储与传输，密码不会以明文形式保存。网络请求全程使用 HTTPS 加密。",
    "第三方共享" to "除非法律要求，我们绝不向任何第三方提供您的个人信息。支付时仅传输必要信息给支付平台。",
    "未成年人隐私保护" to "我们限制 14 岁以下未成年人注册账户。如果监护人发现我们未经允许收集了未成年人信息，请立即联系客服。",
    "政策更新" to "本隐私政策可能不定期更新。重大变更将通过 App 通知告知您。继续使用即视为同意更新后的政策。",
    "联系我们" to "如有隐私相关问题，请通过客服与我们联系。",
)
