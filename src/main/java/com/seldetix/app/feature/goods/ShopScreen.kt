package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.BgGray
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import kotlin.math.roundToInt
import kotlinx.coroutines.launch

// ShopScreen colours emitted as Compose ARGB longs.
private val ShopBrown = Color(0xFF4A2C17) // shop header background
private val ShopRed = Color(0xFFE60012) // follow button background
private val RankGold = Color(0xFFFFB400)
private val RankSilver = Color(0xFFC0C0C0)
private val RankBronze = Color(0xFFD2946A)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopScreen(nav: NavHostController, id: String) {
    val app = App.get()
    val langStore = LocalLang.current
    val scope = rememberCoroutineScope()
    var shop by remember { mutableStateOf<JsonObject?>(null) }
    var hotList by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var categories by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var goods by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var curTab by remember { mutableStateOf("featured") } // featured | goods
    var catId by remember { mutableIntStateOf(0) }
    var keyword by remember { mutableStateOf("") }
    var appliedKw by remember { mutableStateOf("") }
    var moreShow by remember { mutableStateOf(false) }
    var page by remember { mutableIntStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    // Starts true, so scroll paging stays off until the first reset load has finished.
    var loading by remember { mutableStateOf(true) }
    // Pull-to-refresh state for the whole shop.
    var refreshing by remember { mutableStateOf(false) }
    // Only the goods LazyColumn uses this state. The featured grid keeps its own scroll position.
    val goodsState = rememberLazyListState()

    suspend fun loadShop() {
        val d = app.api.shopInfo(id)
        if (d.i("code") == 200) {
            val data = d.getAsJsonObject("data")
            val s = data.getAsJsonObject("shop")
            shop = s
            // hot_goods is read from inside the shop object, while categories is read from data.
            // On a non-200 reply, all three keep their previous values.
            hotList = s.getAsJsonArray("hot_goods")?.map { it.asJsonObject } ?: emptyList()
            categories = data.getAsJsonArray("categories")?.map { it.asJsonObject } ?: emptyList()
        }
    }

    suspend fun loadGoods(reset: Boolean) {
        // Reset calls skip this guard, so a reset always runs. Callers set loading before a reset
        // so that scroll-triggered page loads stay blocked until it finishes.
        if (loading && !reset) return
        loading = true
        try {
            // The page counter only moves forward on a 200 reply, so a failed next-page request
            // asks for the same page again.
            val nextPage = if (reset) 1 else page + 1
            val d = app.api.shopGoodsList(shopId = id, accessKeyword = appliedKw, shopCatId = catId, page = nextPage, sortOrder = 0)
            if (d.i("code") == 200) {
                val rows = d.getAsJsonObject("data").getAsJsonArray("data")?.map { it.asJsonObject } ?: emptyList()
                goods = if (reset) rows else goods + rows
                // A reply with no meta block counts as the last page, which stops further paging.
                hasMore = !(d.getAsJsonObject("meta")?.b("last_page") ?: true)
                page = nextPage
            }
        } finally { loading = false }
    }

    fun requireLogin(): Boolean = app.mustLogin(nav)

    // Applies the typed keyword, resets paging and reloads shop + first page.
    fun doSearch() {
        // The search box edits keyword, but paging always queries appliedKw. Typing does nothing
        // until Search is pressed, and category changes and refreshes keep the last submitted
        // term.
        appliedKw = keyword
        // The two loads are wrapped separately, so a failed shop reload still reloads the goods.
        scope.launch { page = 1; loading = true; runCatching { loadShop() }; runCatching { loadGoods(reset = true) } }
    }

    // Initial load: shop first, then the first page of goods; a failure stops the chain silently.
    LaunchedEffect(id) {
        try {
            loadShop()
            loadGoods(reset = true)
        } catch (e: Exception) {
        }
    }
    // Load the next page when the last visible item nears the end of the list.
    LaunchedEffect(goodsState) {
        // snapshotFlow only emits when the last visible index changes. It emits 0 while nothing is
        // laid out.
        snapshotFlow { goodsState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect { lastVisible ->
            if (curTab == "goods" && hasMore && !loading && lastVisible >= goods.size - 2) loadGoods(reset = false)
        }
    }

    Column(Modifier.fillMaxSize().background(BgGray)) {

    // Shop header and body are laid out left-to-right regardless of the app's direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(Modifier.fillMaxWidth().background(ShopBrown)) {
            // Back + search pill + ⋯ row.
            Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // 0x29 alpha is about 16% opaque white, drawn over the brown header.
                Box(Modifier.size(32.dp).clip(RoundedCornerShape(16.dp)).background(Color(0x29FFFFFF)).clickable { nav.popBackStack() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), tint = Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Row(
                    Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(Color(0x29FFFFFF)).padding(horizontal = 12.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("🔍", fontSize = 12.sp); Spacer(Modifier.width(6.dp))
                    BasicTextField(
                        value = keyword, onValueChange = { keyword = it },
                        textStyle = TextStyle(color = Color.White, fontSize = 13.sp), singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { doSearch() }),
                        cursorBrush = SolidColor(Color.White),
                        modifier = Modifier.weight(1f),
                        decorationBox = { innerTextField ->
                            Box {
                                // The placeholder shows only while the field is empty.
                                if (keyword.isEmpty()) Text(tr("search"), color = Color(0x99FFFFFF), fontSize = 13.sp)
                                innerTextField()
                            }
                        },
                    )
                }
                Spacer(Modifier.width(10.dp))
                Box(Modifier.size(32.dp).clickable { moreShow = !moreShow }, contentAlignment = Alignment.Center) { Text("⋯", color = Color.White, fontSize = 20.sp) }
            }
            // Shop info row (logo + name + ★ + stars + followers + Follow pill).
            val s = shop
            if (s != null) Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                NetImage(s.s("shop_logo"), Modifier.size(56.dp), 10.dp)
                Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            langStore.name(s.s("shop_name_zh"), s.s("shop_name_ug")),
                            color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                            overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false),
                        )
                        Spacer(Modifier.width(6.dp))
                        Text("★", color = Color(0xFFFFD21E), fontSize = 10.sp, modifier = Modifier.border(1.dp, Color(0xFFFFD21E), RoundedCornerShape(4.dp)).padding(horizontal = 4.dp))
                    }
                    Spacer(Modifier.height(6.dp))
                    // Star rating: the rounded review score, filled out of 5.
                    val score = s.d("score_review")
                    // The score is rounded, then clamped to 0..5 so the string never has more than
                    // five stars. For example, 3.5 gives 4 filled stars, and 7.2 gives 5.
                    val rating = score.roundToInt().coerceIn(0, 5)
                    val stars = (0 until 5).joinToString("") { if (it < rating) "★" else "☆" }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            // For example, a score of 4.56 shows as "★★★★★ 4.6".
                            Text("$stars ${"%.1f".format(score)}", color = RankGold, fontSize = 10.sp)
                        }
                        Spacer(Modifier.width(8.dp))
                        NumText("${s.i("fans_count")} ${tr("follow_count")}", Color(0xBFFFFFFF), 10.sp)
                    }
                }
                // Read once per composition to pick the pill colour and label.
                val followed = s.b("is_followed")
                Box(
                    Modifier.clip(RoundedCornerShape(18.dp))
                        .background(if (followed) Color(0x33FFFFFF) else ShopRed)
                        .clickable {
                            // Following requires a logged-in user.
                            if (requireLogin()) scope.launch {
                                runCatching {
                                    // Sends the inverse of the flag as it is when clicked. The
                                    // local flag is flipped only after a 200 reply. Errors are
                                    // swallowed.
                                    val r = app.api.followShop(id, !s.b("is_followed"))
                                    // Changes the JsonObject held in shop in place. The shop
                                    // reference itself stays the same.
                                    if (r.i("code") == 200) s.addProperty("is_followed", !s.b("is_followed"))
                                }
                            }
                        }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) { Text((if (followed) "❤ " else "♡ ") + tr(if (followed) "followed" else "follow"), color = if (followed) Color(0xFFFFD21E) else Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
            }
            // Featured / Goods tab headers.
            Row(Modifier.fillMaxWidth().padding(horizontal = 30.dp), verticalAlignment = Alignment.Top) {
                ShopTopTab("featured", curTab, tr("featured")) { curTab = "featured" }
                Spacer(Modifier.width(60.dp))
                ShopTopTab("goods", curTab, tr("goods_tab")) { curTab = "goods" }
            }
            Spacer(Modifier.height(6.dp))
        }
        // Body with the more-menu popover overlaid at the top end.
        Box(Modifier.weight(1f)) {
            // Pulling down reloads the shop and the first page of goods.
            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = {
                    scope.launch {
                        // Set here because PullToRefreshBox does not set it. It is cleared below
                        // whether or not the loads fail, because each load is wrapped.
                        refreshing = true
                        runCatching { loadShop() }
                        runCatching {
                            // Resets paging and marks loading before the reset call, so scroll
                            // paging cannot run against the old list.
                            page = 1; loading = true
                            loadGoods(reset = true)
                        }
                        refreshing = false
                    }
                },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Scroll back to the top whenever the tab changes.
                LaunchedEffect(curTab) { goodsState.scrollToItem(0) }
                if (curTab == "featured") {
                    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize().background(Color(0xFFF1F3F5)), contentPadding = PaddingValues(6.dp, 8.dp), verticalArrangement = Arrangement.spacedBy(7.dp), horizontalArrangement = Arrangement.spacedBy(11.dp)) {
                        // A market price of zero or less becomes null and is passed to GoodsCard
                        // as absent.
                        items(hotList) { hg -> GoodsCard(hg, langStore.name(hg.s("goods_name_zh"), hg.s("goods_name_ug")), hg.s("goods_image"), hg.d("shop_price"), hg.d("market_price").takeIf { it > 0 }, featured = true) { nav.navigate(Nav.goods(hg.s("goods_id"))) } }
                    }
                } else {
                    LazyColumn(Modifier.fillMaxSize(), state = goodsState) {
                        // Category row: "all" followed by the shop's categories.
                        item {
                            Row(Modifier.fillMaxWidth().background(Color(0xFFF1F3F5)).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                (listOf<JsonObject?>(null) + categories).forEach { c ->
                                    val cid = c?.i("cat_id") ?: 0
                                    Text(
                                        c?.let { langStore.name(it.s("cat_name_zh"), it.s("cat_name_ug")) } ?: tr("all"),
                                        fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                                        color = if (catId == cid) Color(0xFF27AE60) else Color(0xFF1D2426),
                                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).clickable { catId = cid; scope.launch { page = 1; loading = true; loadGoods(reset = true) } }.padding(6.dp),
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                        }
                        // Goods in rows of three with 11dp gaps.
                        goods.chunked(3).forEach { rowItems ->
                            item {
                                Row(
                                    Modifier.padding(horizontal = 11.dp),
                                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                                ) {
                                    rowItems.forEach { g ->
                                        Box(Modifier.weight(1f)) {
                                            GoodsCard(g, langStore.name(g.s("goods_name_zh"), g.s("goods_name_ug")), g.s("goods_image"), g.d("shop_price"), g.d("market_price").takeIf { it > 0 }) { nav.navigate(Nav.goods(g.s("goods_id"))) }
                                        }
                                    }
                                    // Padding cells keep each card the same width in a row whose count < 3.
                                    val missing = 3 - rowItems.size
                                    // For example, 7 goods give rows of 3, 3 and 1. The last row
                                    // gets 2 empty weighted boxes, so its card stays one third of
                                    // the row wide.
                                    repeat(missing) { Box(Modifier.weight(1f)) }
                                }
                            }
                        }
                    }
                }
            }
            if (moreShow) Column(
                Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 12.dp).width(140.dp)
                    .clip(RoundedCornerShape(8.dp)).background(Color(0xF21E1E1E)),
            ) {
                // With inclusive = false, "main" stays on the stack and becomes the top entry.
                MenuLine("🏠 " + tr("shop_home")) { moreShow = false; nav.popBackStack("main", false) }
                MenuLine("👤 " + tr("mine")) {
                    moreShow = false
                    // Ask the main screen to switch to the "mine" tab.
                    runCatching { nav.getBackStackEntry("main").savedStateHandle["switchTab"] = "MINE" }
                    nav.popBackStack("main", false)
                }
            }
        }
    }

    // Bottom tab bar: shop home / all goods / categories / contact service.
    Surface(shadowElevation = 8.dp, tonalElevation = 0.dp, color = cardBg()) {
        Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).padding(vertical = 6.dp)) {
            FootItem("🏪", tr("shop_home"), curTab == "featured", Modifier.weight(1f)) { curTab = "featured" }
            // Shown active only on the goods tab with no category picked. Tapping it clears catId.
            FootItem("🛍", tr("all_goods_tab"), curTab == "goods" && catId == 0, Modifier.weight(1f)) { curTab = "goods"; catId = 0 }
            // Never shown active. It switches to the goods tab and keeps the current category.
            FootItem("⊞", tr("goods_cat"), false, Modifier.weight(1f)) { curTab = "goods" }
            // Opens the chat room with the shop, titled with the shop name.
            FootItem("💬", tr("contact_service"), false, Modifier.weight(1f)) {
                if (requireLogin()) {
                    // If the shop has not loaded yet, the chat title is an empty string.
                    val name = shop?.let { langStore.name(it.s("shop_name_zh"), it.s("shop_name_ug")) } ?: ""
                    // A shop id that is not numeric is passed as 0.
                    nav.navigate(Nav.chatRoom(id.toIntOrNull() ?: 0, name))
                }
            }
        }
    }
    }
}

@Composable
private fun ShopTopTab(key: String, active: String, label: String, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(vertical = 4.dp, horizontal = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = if (active == key) Color.White else Color(0xCCFFFFFF), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(5.dp))
        // The inactive tab draws a transparent bar, so both labels keep the same height and do not
        // shift when the tab changes.
        Box(Modifier.width(22.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(if (active == key) ShopRed else Color.Transparent))
    }
}

@Composable
private fun FootItem(emoji: String, label: String, active: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick).padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(emoji, fontSize = 18.sp)
        Text(label, color = if (active) Color(0xFF27AE60) else Color(0xFF6C757D), fontSize = 10.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal)
        // Only the active item draws the bar, so it is 2dp taller than the others.
        if (active) Box(Modifier.width(18.dp).height(2.dp).clip(RoundedCornerShape(1.dp)).background(Color(0xFF27AE60)))
    }
}

@Composable
private fun MenuLine(text: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text, color = Color.White, fontSize = 14.sp)
    }
}
