/*
 * Builds the shop page for one merchant id: a header with back, search and a more-menu, the shop's
 * logo, name, rating and follow button, Featured/Goods tabs, a pull-to-refresh body and a bottom
 * tab bar. ShopScreen creates every piece of state as remembered MutableState holders and passes
 * them to top-level suspend loaders. loadShop fills the shop, hot goods and categories, and
 * loadGoods fills the paged goods list; both call the same shopHome endpoint. On first load the
 * shop loads before the first goods page. Search, refresh, the bottom bar and paging all go back
 * through these loaders.
 */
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
import androidx.compose.runtime.neverEqualPolicy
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
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.brand
import kotlinx.coroutines.CoroutineScope
import com.google.gson.JsonObject

import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// ShopScreen colours emitted as Compose ARGB longs.
private val ShopBrown = Color(0xFF4A2C17) // shop header background
private val ShopRed = Color(0xFFE60012) // follow button background
/**
 * Colour of the star-rating text in the shop info row.
 */
private val RankGold = Color(0xFFFFB400)
private val RankSilver = Color(0xFFC0C0C0)
private val RankBronze = Color(0xFFD2946A)

/**
 * id is the merchant id string, sent as merchant_id in every request; it is parsed to Int only for
 * the chat route, where a non-numeric id becomes 0.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopScreen(nav: NavHostController, id: String) {
    val app = App.get()
    val langStore = LocalLang.current
    val scope = rememberCoroutineScope()
    // Never-equal, so writing back the same object after a follow toggle recomposes the header.
    val shopS = remember { mutableStateOf<JsonObject?>(null, neverEqualPolicy()) }; val shop by shopS
    val hotList = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val categories = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val goods = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // Holds "featured" or "goods"; ShopTopTab and FootItem compare it as a plain string, so any
    // other value leaves no tab shown as active.
    val curTabS = remember { mutableStateOf("featured") }; var curTab by curTabS // featured | goods
    // 0 means no category filter; loadGoods then leaves category_id out of the request.
    val catIdS = remember { mutableIntStateOf(0) }; var catId by catIdS
    // Draft text bound to the search field; typing here alone never triggers a request.
    val keywordS = remember { mutableStateOf("") }; var keyword by keywordS
    // The keyword last submitted through doSearch; only this value goes into shopHome requests, so
    // paging and refresh keep the submitted search rather than the current draft.
    val appliedKw = remember { mutableStateOf("") }
    var moreShow by remember { mutableStateOf(false) }
    // Page number sent by loadGoods, which reads it but never advances it; callers set it (to 1
    // before a reset load).
    val page = remember { mutableIntStateOf(1) }
    // Set by loadGoods to whether fewer goods are held than the server-reported total.
    val hasMore = remember { mutableStateOf(false) }
    // Starts true so the body can show loading before the initial effect's first request returns.
    val loading = remember { mutableStateOf(true) }
    // Pull-to-refresh state for the whole shop.
    val refreshingS = remember { mutableStateOf(false) }; val refreshing by refreshingS
    // One list state shared by the scroll-to-top effect, the paging collector and the body
    // content.
    val goodsState = rememberLazyListState()

    // Initial load: shop first, then the first page of goods; a failure stops the chain, is shown
    // and clears the loading flag.
    LaunchedEffect(id) {
        // loadGoods catches its own request errors, so this catch mostly sees failures from
        // loadShop, and then the goods request is never made.
        try {
            loadShop(app, id, appliedKw, shopS, hotList, categories)
            loadGoods(id, loading, page, catIdS, appliedKw, app, goods, hasMore, reset = true)
        } catch (e: Exception) {
            // Cancellation, for example when id changes or the screen leaves composition, is not
            // toasted; a failure with no message toasts an empty string.
            if (e !is CancellationException) { loading.value = false; app.toast(e.message ?: "") }
        }
    }
    // Load the next page when the last visible item nears the end of the list.
    LaunchedEffect(goodsState) {
        // snapshotFlow emits the index of the last visible item (0 when nothing is laid out) only
        // when it changes, and each value goes to the page collector; keyed on goodsState, the
        // collection runs for the life of this list state.
        snapshotFlow { goodsState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect(ShopScreenPageCollector(curTabS, hasMore, loading, goods, page, id, catIdS, appliedKw, app))
    }

    Column(Modifier.fillMaxSize().background(bgGray)) {

    // Shop header and body are laid out left-to-right regardless of the app's direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(Modifier.fillMaxWidth().background(ShopBrown)) {
            // Back + search pill + ⋯ row.
            Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Translucent round back button; it pops this screen off the navigation back
                // stack.
                Box(Modifier.size(32.dp).clip(RoundedCornerShape(16.dp)).background(Color(0x29FFFFFF)).clickable { nav.popBackStack() }, contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), tint = Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Row(
                    Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(Color(0x29FFFFFF)).padding(horizontal = 12.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("🔍", fontSize = 12.sp); Spacer(Modifier.width(6.dp))
                    // Pressing the keyboard's search action calls doSearch, which applies the
                    // trimmed draft and reloads from page 1.
                    BasicTextField(
                        value = keyword, onValueChange = { keyword = it },
                        textStyle = TextStyle(color = Color.White, fontSize = 13.sp), singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { doSearch(scope, appliedKw, keywordS, page, app, id, shopS, hotList, categories, loading, catIdS, goods, hasMore) }),
                        cursorBrush = SolidColor(Color.White),
                        modifier = Modifier.weight(1f),
                        decorationBox = { innerTextField ->
                            Box {
                                // The placeholder is drawn only while the draft is empty;
                                // innerTextField comes after it, so the typed text draws on top.
                                if (keyword.isEmpty()) Text(tr("search"), color = Color(0x99FFFFFF), fontSize = 13.sp)
                                innerTextField()
                            }
                        },
                    )
                }
                Spacer(Modifier.width(10.dp))
                // Toggles the more-menu popover, which is drawn over the top end of the body.
                Box(Modifier.size(32.dp).clickable { moreShow = !moreShow }, contentAlignment = Alignment.Center) { Text("⋯", color = Color.White, fontSize = 20.sp) }
            }
            // Shop info row (logo + name + ★ + stars + followers + Follow pill).
            val s = shop
            // s is a local snapshot of the shop; until loadShop has set it, the info row is
            // skipped entirely.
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
                    // Worked example: score 3.6 rounds to 4 and gives "★★★★☆ 3.6"; a score of 7.2
                    // is clamped to 5 filled stars, but the number still shows 7.2.
                    val rating = score.roundToInt().coerceIn(0, 5)
                    val stars = (0 until 5).joinToString("") { if (it < rating) "★" else "☆" }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            Text("$stars ${"%.1f".format(score)}", color = RankGold, fontSize = 10.sp)
                        }
                        Spacer(Modifier.width(8.dp))
                        // Follower count from fans_count; a missing field reads through the i
                        // helper.
                        NumText("${s.i("fans_count")} ${tr("follow_count")}", Color(0xBFFFFFFF), 10.sp)
                    }
                }
                // Read from s on every recomposition; the never-equal shop state makes this
                // re-read after toggleFollow updates s in place.
                val followed = s.b("is_followed")
                Box(
                    Modifier.clip(RoundedCornerShape(18.dp))
                        .background(if (followed) Color(0x33FFFFFF) else ShopRed)
                        .clickable {
                            // Following requires a logged-in user.
                            if (ensureLogin(app, nav)) scope.launch {
                                // toggleFollow changes s in place; writing it back redraws the header.
                                toggleFollow(s, app, id); shopS.value = s
                            }
                        }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) { Text((if (followed) "❤ " else "♡ ") + tr(if (followed) "followed" else "follow"), color = if (followed) Color(0xFFFFD21E) else Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
            }
            // Featured / Goods tab headers.
            Row(Modifier.fillMaxWidth().padding(horizontal = 30.dp), verticalAlignment = Alignment.Top) {
                // Both the header tabs and the bottom bar write the same curTab, so their
                // highlights stay in step.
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
                onRefresh = { scope.launch { refreshShop(refreshingS, app, id, appliedKw, shopS, hotList, categories, page, loading, catIdS, goods, hasMore) } },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Scroll back to the top whenever the tab changes.
                LaunchedEffect(curTab) { goodsState.scrollToItem(0) }
                // ShopScreenContent returns a function, which is invoked at once with the
                // PullToRefreshBox content receiver (this) and shares all the screen's state
                // holders.
                ShopScreenContent(langStore, nav, goodsState, scope, id, app, curTabS, hotList, catIdS, page, loading, appliedKw, goods, hasMore, categories)(this)
            }
            // Declared after PullToRefreshBox inside the same Box, so the popover draws above the
            // body at the top end.
            if (moreShow) Column(
                Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 12.dp).width(140.dp)
                    .clip(RoundedCornerShape(8.dp)).background(Color(0xF21E1E1E)),
            ) {
                // popBackStack with inclusive false pops back to the "main" entry and keeps it on
                // the stack.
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
            // Shown active only on the goods tab with no category picked. Tapping it clears catId
            // and reloads from page 1, as the category row's "all" chip does.
            FootItem("🛍", tr("all_goods_tab"), curTab == "goods" && catId == 0, Modifier.weight(1f)) {
                // page is reset before the launch so the reset request asks for page 1 with no
                // category.
                curTab = "goods"; catId = 0; page.intValue = 1
                scope.launch { loadGoods(id, loading, page, catIdS, appliedKw, app, goods, hasMore, reset = true) }
            }
            // Only switches to the goods tab; it never shows as active and loads nothing itself.
            FootItem("⊞", tr("goods_cat"), false, Modifier.weight(1f)) { curTab = "goods" }
            // Opens the chat room with the shop, titled with the shop name.
            FootItem("💬", tr("contact_service"), false, Modifier.weight(1f)) {
                if (ensureLogin(app, nav)) {
                    // Falls back to an empty title when the shop hasn't loaded yet.
                    val name = shop?.let { langStore.name(it.s("shop_name_zh"), it.s("shop_name_ug")) } ?: ""
                    nav.navigate(Nav.chatRoom(id.toIntOrNull() ?: 0, name))
                }
            }
        }
    }
    }
}

/**
 * Highlights the tab whose key equals active; the underline stays in the layout as a transparent
 * bar when inactive, so the labels don't shift on selection.
 */
@Composable
private fun ShopTopTab(key: String, active: String, label: String, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(vertical = 4.dp, horizontal = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = if (active == key) Color.White else Color(0xCCFFFFFF), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(5.dp))
        Box(Modifier.width(22.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(if (active == key) ShopRed else Color.Transparent))
    }
}

/**
 * Active items get a green, semibold label plus a short green bar under it.
 */
@Composable
private fun FootItem(emoji: String, label: String, active: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick).padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(emoji, fontSize = 18.sp)
        Text(label, color = if (active) Color(0xFF27AE60) else Color(0xFF6C757D), fontSize = 10.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal)
        if (active) Box(Modifier.width(18.dp).height(2.dp).clip(RoundedCornerShape(1.dp)).background(Color(0xFF27AE60)))
    }
}

/**
 * One full-width, tappable row of the more-menu popover.
 */
@Composable
private fun MenuLine(text: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text, color = Color.White, fontSize = 14.sp)
    }
}

/**
 * Plain accessors and setters over the screen's state holders; reads made during composition
 * subscribe to the state like any other snapshot read.
 */
@Suppress("CyclomaticComplexMethod", "TooGenericExceptionCaught")
private fun getShop(state: MutableState<JsonObject?>) = state.value
fun getHotGoods(state: MutableState<List<JsonObject>>) = state.value
fun getCategories(state: MutableState<List<JsonObject>>) = state.value
fun getGoods(state: MutableState<List<JsonObject>>) = state.value
fun getSearchText(state: MutableState<String>) = state.value
fun getCategoryId(state: MutableIntState) = state.intValue
fun getDraftKeyword(state: MutableState<String>) = state.value

/**
 * Used by both loaders to read the submitted keyword at request time.
 */
private fun getAppliedKeyword(state: MutableState<String>) = state.value

private fun isBusy(state: MutableState<Boolean>) = state.value

private fun setBusy(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
fun getPage(state: MutableIntState) = state.intValue
fun hasMore(state: MutableState<Boolean>) = state.value
private fun setHasMore(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
fun isLoading(state: MutableState<Boolean>) = state.value
private fun setLoading(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
private fun isSheetOpen(state: MutableState<Boolean>) = state.value
fun setSheetOpen(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

/**
 * Exceptions from call propagate to the caller: the initial effect toasts them, and doSearch
 * ignores them.
 */
suspend fun loadShop(
    app: App,
    merchantId: String,
    appliedKw: MutableState<String>,
    shop: MutableState<JsonObject?>,
    hotGoods: MutableState<List<JsonObject>>,
    categories: MutableState<List<JsonObject>>,
) {
    val r = call {
        val base = q("merchant_id" to merchantId, "limit" to 20)
        // The keyword pair is added only when a search has been applied, so an empty keyword never
        // reaches the request.
        val params = if (getAppliedKeyword(appliedKw).isNotEmpty()) base + ("keyword" to getAppliedKeyword(appliedKw)) else base
        app.net.api.shopHome(params)
    }
    setShop(shop, r.obj("shop"))
    setHotGoods(hotGoods, r.arr("hot_goods").filterIsInstance<JsonObject>())
    // Categories are read back from the shop object just stored, so a response without "shop"
    // clears both the shop and the categories.
    setCategories(categories, getShop(shop)?.arr("categories")?.filterIsInstance<JsonObject>() ?: emptyList())
}

/**
 * Sends merchant_id, page, limit 20 and, when set, category_id and keyword to shopHome, then reads
 * the goods list and total from the response's "goods" object.
 */
suspend fun loadGoods(
    merchantId: String,
    loading: MutableState<Boolean>,
    page: MutableIntState,
    categoryId: MutableIntState,
    keyword: MutableState<String>,
    app: App,
    goods: MutableState<List<JsonObject>>,
    hasMore: MutableState<Boolean>,
    reset: Boolean,
) {
    // Set before the request and cleared at the end, after success or any caught Exception, so the
    // paging collector and UI can tell a request is in flight.
    setLoading(loading, true)
    try {
        val p = HashMap<String, String>()
        p["merchant_id"] = merchantId
        p["page"] = getPage(page).toString()
        p["limit"] = "20"
        if (getCategoryId(categoryId) != 0) p["category_id"] = getCategoryId(categoryId).toString()
        if (getAppliedKeyword(keyword).isNotEmpty()) p["keyword"] = getAppliedKeyword(keyword)
        val r = call { app.net.api.shopHome(p) }
        val list = r.obj("goods")?.arr("list")?.filterIsInstance<JsonObject>() ?: emptyList()
        // A response without goods.total counts as 0, which makes hasMore false.
        val total = r.obj("goods")?.i("total") ?: 0
        // reset replaces the list, otherwise the page is appended. Example: 20 held, the next page
        // adds 20 for 40; with total 45 hasMore stays true, and after the last 5 it turns false.
        setGoods(goods, if (reset) list else getGoods(goods) + list)
        setHasMore(hasMore, getGoods(goods).size < total)
    } catch (_: Exception) {
        // 请求或解析失败时忽略，保持当前列表
    }
    setLoading(loading, false)
}

/** 未登录时跳转到登录页并返回 false */
internal fun ensureLogin(app: App, controller: NavHostController): Boolean {
    // Callers must check the result and stop on false; both the follow button and the chat item
    // do.
    if (!app.session.isLogin) { controller.navigate("login"); return false }
    return true
}

/** 应用输入框中的关键词，并从第一页重新加载店铺信息与商品列表 */
private fun doSearch(
    scope: CoroutineScope,
    appliedKeyword: MutableState<String>,
    keywordInput: MutableState<String>,
    page: MutableIntState,
    app: App,
    id: String,
    shop: MutableState<JsonObject?>,
    hotSearch: MutableState<List<JsonObject>>,
    categories: MutableState<List<JsonObject>>,
    loading: MutableState<Boolean>,
    catId: MutableIntState,
    list: MutableState<List<JsonObject>>,
    hasMoreList: MutableState<Boolean>,
) {
    // The trimmed draft is compared with the applied keyword, so submitting the same search again
    // (for example "  tea " after "tea") sends no request. catId is left unchanged, so the search
    // stays within the chosen category.
    if (appliedKeyword.value == keywordInput.value.trim()) return
    appliedKeyword.value = keywordInput.value.trim()
    // Set synchronously before the launch so loadGoods requests page 1 with reset, replacing the
    // list.
    page.intValue = 1
    scope.launch {
        // 店铺信息刷新失败不影响商品列表加载
        try {
            loadShop(app, id, appliedKeyword, shop, hotSearch, categories)
        } catch (e: Exception) {}
        // Runs whether or not loadShop failed; loadGoods handles its own loading flag.
        loadGoods(id, loading, page, catId, appliedKeyword, app, list, hasMoreList, true)
    }
}

@Composable
internal fun GridCard(item: JsonObject, store: LangStore, modifier: Modifier, onClick: () -> Unit) {
    // Goods grid cell: first image at 100dp high, the name over at most two lines, then the price.
    Column(modifier.clickable(onClick = onClick)) {
        NetImage(item.firstImg(), modifier = Modifier.fillMaxWidth().height(100.dp))
        Text(store.name(item.s("name_zh"), item.s("name_ug")), maxLines = 2,
            overflow = TextOverflow.Ellipsis, fontSize = 11.sp, color = Color(0xFF333333),
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 3.dp))
        // 价格永远 LTR（数字/¥），用品牌色
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The price string is shown as received, with a ¥ prefix.
            Text("¥" + item.s("price"), color = brand, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 5.dp, bottom = 6.dp))
        }
    }
}

// 分类按钮：选中红底白字
@Composable
internal fun CatChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Unselected chips use a light grey fill and grey text.
    Box(
        Modifier.clip(RoundedCornerShape(15.dp))
            .background(if (selected) ShopRed else Color(0xFFF5F6F8))
            .clickable(onClick = onClick).padding(horizontal = 13.dp, vertical = 5.dp),
    ) {
        Text(label, fontSize = 12.sp,
            color = if (selected) Color.White else Color(0xFF555555),
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}

/**
 * These setters replace the held value. Lists and strings use the default equality policy, so an
 * equal value triggers no update, while the shop state's never-equal policy redraws on every
 * write.
 */
private fun setShop(state: MutableState<JsonObject?>, value: JsonObject?) {
    state.value = value
}

private fun setHotGoods(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun setGoods(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun setCategories(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setIndexState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTopTabState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCategoryState(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setPageState(state: MutableIntState, value: Int) {
    state.intValue = value
}
