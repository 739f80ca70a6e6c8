/*
 * Builds the home screen: a gradient header with a language pill, a search bar and a hand-drawn
 * assistant icon. Once HomeViewModel's state holds data, a tab row sits over a HorizontalPager;
 * page 0 is the home feed and each later page shows one category. HomeScreen passes the view
 * model's tick down to both list composables, which reload their first page when it changes. Each
 * list fills first from cacheRepo and then from the network, and fetches further pages as the user
 * scrolls near the end.
 */
package com.seldetix.app.feature.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.cache.goodsPageKey
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.AppViewModelFactory
import com.seldetix.app.core.ui.DarkMode
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.LangPill
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.OfflineBanner
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.brandLight
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.neonCard
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.s
import com.seldetix.app.feature.search.HomeSearchBar
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

// ===== 首页 =====
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: NavHostController) {
    // The click and refresh callbacks call suspend functions (setLang, refresh,
    // animateScrollToPage) outside any effect, so they launch into this scope.
    val scope = rememberCoroutineScope()
    // The factory lambda builds HomeViewModel from the value the factory hands it. viewModel()
    // returns the same instance across recompositions for the current ViewModelStoreOwner.
    val vm: HomeViewModel = viewModel(factory = AppViewModelFactory { HomeViewModel(it) })
    val ui by vm.state.collectAsState()
    // tick is only forwarded to the list composables as refreshTick, where a changed value forces
    // a reload.
    val tick by vm.tick.collectAsState()
    // rememberSaveable keeps the typed text across configuration change; it is trimmed only when a
    // search is submitted.
    var keyword by rememberSaveable { mutableStateOf("") }
    // This uses plain remember, so the pull-to-refresh flag starts false again after recreation.
    val refreshing = remember { mutableStateOf(false) }
    val lang = LocalLang.current

    Column(Modifier.fillMaxSize().background(bgGray)) {
        // ===== 搜索条 =====
        Box(
            Modifier.fillMaxWidth()
                .background(
                    if (DarkMode.enabled) Brush.linearGradient(listOf(Color(0xFF0E2A4A), Color(0xFF0A1830)))
                    else Brush.linearGradient(listOf(brandLight, brand))
                )
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 46.dp),
        ) {
            // The header row is forced left-to-right, so the pill, search bar and icon keep this
            // order even when the ambient layout direction is right-to-left.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LangPill(lang.lang, { code -> scope.launch { lang.setLang(code) } })
                    Spacer(Modifier.width(10.dp))
                    HomeSearchBar(
                        value = keyword,
                        onValueChange = { keyword = it },
                        onSearch = { nav.navigate(Nav.goodsList(keyword.trim())) },
                        onScan = { nav.navigate(Nav.cameraScan()) },
                        // 仅首个推荐热搜
                        hotWord = ui.data?.recommend?.firstOrNull()?.let {
                            // hotWord is the localized name of the first recommended item. It is
                            // an empty string while data is null or the recommend list is empty.
                            lang.name(it.s("name_zh"), it.s("name_ug"))
                        }.orEmpty(),
                        modifier = Modifier.weight(1f),
                    )
                    // AI 助手图标：用 Canvas 手绘，不依赖图片资源
                    // 小蓝圆角方底 + 白色机器人（天线/头/眼睛）
                    Spacer(Modifier.width(8.dp))
                    Box(
                        modifier = Modifier.size(32.dp).clickable { nav.navigate("ai_assistant") },
                        contentAlignment = Alignment.Center,
                    ) {
                        // All proportions scale with the 32.dp box. For w = h = 88 px (density
                        // 2.75), the corners have radius 19.36 px and the head is centred at (44,
                        // 48.4) with radius 22.88 px.
                        Canvas(Modifier.fillMaxSize()) {
                            val w = size.width
                            val h = size.height
                            drawRoundRect(
                                color = Color(0xFF4F7CFF),
                                topLeft = Offset.Zero,
                                size = Size(w, h),
                                cornerRadius = CornerRadius(w * 0.22f, w * 0.22f),
                            )
                            // The antenna runs from the top of the head at cyR - headR (0.29 h) up
                            // to 0.18 h. A small ball sits at 0.16 h, just past its end.
                            val cxR = w * 0.5f; val cyR = h * 0.55f; val headR = w * 0.26f
                            drawCircle(Color.White, radius = headR, center = Offset(cxR, cyR))
                            drawLine(Color.White,
                                start = Offset(cxR, cyR - headR),
                                end = Offset(cxR, h * 0.18f),
                                strokeWidth = 1.2f)
                            drawCircle(Color.White, radius = w * 0.05f, center = Offset(cxR, h * 0.16f))
                            // The eyes are painted in the background colour over the white head,
                            // so they read as holes; each sits 0.09 w from the centre.
                            drawCircle(Color(0xFF4F7CFF), radius = w * 0.05f, center = Offset(cxR - w * 0.09f, cyR))
                            drawCircle(Color(0xFF4F7CFF), radius = w * 0.05f, center = Offset(cxR + w * 0.09f, cyR))
                        }
                    }
                }
            }
        }

        // The banner and the error view are exclusive, because offline is shown only when no error
        // is set.
        if (ui.offline && !ui.error) {
            OfflineBanner(ui.stale, { scope.launch { vm.refresh() } })
        }
        if (ui.error) {
            // After refresh returns, retry also clears refreshing, in case a pull-to-refresh
            // indicator is still showing.
            ErrorRetry({ scope.launch { vm.refresh(); refreshing.value = false } })
        } else if (ui.data == null) {
            // LoadingBox shows until data first arrives; once data is non-null, the pager stays
            // even while offline.
            LoadingBox()
        } else {
            // The null check in the branch above covers this !!.
            val data = ui.data!!
            // 首页 + 各一级分类
            val tabs = listOf(tr("home_title")) + data.categories.map { lang.name(it.s("name_zh"), it.s("name_ug")) }
            var selectedTab by rememberSaveable { mutableIntStateOf(0) }
            val pagerState = rememberPagerState(initialPage = selectedTab, pageCount = { tabs.size })
            // Every currentPage change is copied into selectedTab. A tab click therefore only
            // moves the pager, and the highlight follows the pager.
            LaunchedEffect(pagerState.currentPage) { selectedTab = pagerState.currentPage }
            val lazyRowState = rememberLazyListState()
            val density = LocalDensity.current
            // 自动滚动让当前页签完整可见
            LaunchedEffect(selectedTab) {
                // If the selected tab is laid out but cut off, the row scrolls just enough to show
                // it whole plus 8 dp. For example, with a viewport of 0..1080 px, a tab at 1000
                // with size 150 ends at 1150, so delta = 1150 - 1080 + 22 (8 dp at density 2.75) =
                // 92 px. A tab cut off on the start side gives a negative delta.
                val info = lazyRowState.layoutInfo
                val item = info.visibleItemsInfo.find { it.index == selectedTab }
                if (item != null) {
                    val vs = info.viewportStartOffset
                    val ve = info.viewportEndOffset
                    val fudge = with(density) { 8.dp.toPx() }
                    val itemStart = item.offset
                    val itemEnd = item.offset + item.size
                    if (itemStart < vs || itemEnd > ve) {
                        val delta = when {
                            itemStart < vs -> itemStart - vs - fudge
                            else -> itemEnd - ve + fudge
                        }
                        runCatching { lazyRowState.animateScrollBy(delta) }
                    }
                    // The return keeps the effect from also calling animateScrollToItem when the
                    // tab was already laid out.
                    return@LaunchedEffect
                }
                // A tab that is not laid out at all is brought in with animateScrollToItem.
                // runCatching here and above drops any exception from the scroll, including
                // cancellation when selectedTab changes mid-animation.
                runCatching { lazyRowState.animateScrollToItem(selectedTab) }
            }

            // 页签行向上浮动（负偏移）；各页按页签露出的高度留出顶部空间
            val tabOverlap = 36.dp
            // Holds the tab surface's measured height in px. It is 0 until the first
            // onSizeChanged, so the first frame uses zero top padding.
            val tabsHeightPx = remember { mutableIntStateOf(0) }
            // 顶部内边距 = max(0, tabsHeight - tabOverlap) ；即"tabs 显示出来的额外高度"，让真实内容不会被压住
            val listTopPadDp = with(density) {
                (tabsHeightPx.intValue - tabOverlap.toPx()).coerceAtLeast(0f).toDp()
            }

            // weight(1f) gives the pager the rest of the column below the header. With tabs
            // measured at 44 dp, listTopPadDp is 44 - 36 = 8 dp; a height under 36 dp clamps to 0.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // refreshing stays true for the whole refresh call.
                PullToRefreshBox(
                    isRefreshing = refreshing.value,
                    onRefresh = { scope.launch { refreshing.value = true; vm.refresh(); refreshing.value = false } },
                ) {
                    // The pager composes pages lazily. A page's remembered list state is lost when
                    // it leaves composition, so returning to it runs the first-page load again,
                    // starting from the cache.
                    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { p ->
                        Box(Modifier.fillMaxSize().padding(top = listTopPadDp)) {
                            if (p == 0) {
                                // 首页：推荐 + 全部商品
                                HomeGoodsColumn(nav, data.recommend, refreshTick = tick)
                            } else {
                                // 分类页：每个分类独立显示
                                val cat = data.categories[p - 1]
                                // A non-numeric or missing id becomes 0, the same id
                                // HomeGoodsColumn uses; for example "12" gives 12 and "" gives 0.
                                val catId = cat.s("id").toIntOrNull() ?: 0
                                // No list is passed, so the category's recommended row takes its
                                // empty default and is not shown.
                                CategoryGoodsColumn(nav, catId, lang.name(cat.s("name_zh"), cat.s("name_ug")), refreshTick = tick)
                            }
                        }
                    }
                }
                // 页签行向上偏移，盖住顶栏底部一截
                Surface(
                    modifier = Modifier.align(Alignment.TopStart)
                        .fillMaxWidth()
                        .offset(y = (-36).dp)
                        .onSizeChanged { tabsHeightPx.intValue = it.height },
                    shape = RoundedCornerShape(topStart = 13.dp, topEnd = 13.dp),
                    color = cardBg(),
                ) {
                    // onSizeChanged reports the size before the -36 dp offset is applied, so
                    // tabsHeightPx is the full strip height. The header's 46 dp bottom padding
                    // leaves room for the overlap. This row shares lazyRowState with the
                    // auto-scroll effect, which reads its layoutInfo.
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        state = lazyRowState,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                    ) {
                        itemsIndexed(tabs) { i, title ->
                            val sel = i == selectedTab
                            // hl is a Long ARGB literal; toInt() keeps its 32 bits, which is the
                            // form Color(Int) takes.
                            val hl = 0xFF1D4ED8
                            val selBg = if (com.seldetix.app.core.ui.DarkMode.enabled) Color(hl.toInt()) else Color.White
                            val selFg = if (com.seldetix.app.core.ui.DarkMode.enabled) Color.White else Color(hl.toInt())
                            // In dark mode, unselected tabs use the hl background at 40% and white
                            // text at 80%. In light mode, the selected tab is white with hl text,
                            // and unselected tabs take hl at 40% for the background and 80% for
                            // the text.
                            val unselBg = if (com.seldetix.app.core.ui.DarkMode.enabled) {
                                selBg.copy(alpha = 0.4f)
                            } else {
                                selFg.copy(alpha = 0.4f)
                            }
                            val unselFg = if (com.seldetix.app.core.ui.DarkMode.enabled) {
                                Color.White.copy(alpha = 0.8f)
                            } else {
                                selFg.copy(alpha = 0.8f)
                            }
                            // Padding before background leaves a 3 dp gap above and below each
                            // chip and 8 dp after it. A click animates the pager, and selectedTab
                            // follows through the currentPage effect.
                            Box(
                                modifier = Modifier
                                    .padding(top = 3.dp, bottom = 3.dp, end = 8.dp)
                                    .background(
                                        if (sel) selBg else unselBg,
                                        RoundedCornerShape(4.dp),
                                    )
                                    .clickable { scope.launch { pagerState.animateScrollToPage(i) } }
                                    .padding(horizontal = 10.dp, vertical = 5.dp),
                            ) {
                                Text(
                                    title,
                                    color = if (sel) selFg else unselFg,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 首页商品列表：
 * - 顶部：推荐产品（横向列表）
 * - 底部：两列商品（LazyColumn + chunked(2)），滚到末尾自动加载下一页
 */
@Composable
fun HomeGoodsColumn(
    nav: NavHostController,
    recommend: List<JsonObject>,
    refreshTick: Int = 0,
) {
    // App.get() supplies the cacheRepo that serves both the cached first page and the network
    // pages.
    val app = com.seldetix.app.App.get()

    // These state holders use plain remember, so they reset whenever this composable leaves and
    // re-enters composition.
    val items = remember { mutableStateOf(listOf<JsonObject>()) }
    // page is the next page number to request from fetchGoodsMore. It becomes 2 once page one has
    // come from the cache or the network.
    val page = remember { mutableIntStateOf(1) }
    val hasMore = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }

    // Seeded with the current tick, so the first run sees no change and loads only because items
    // is empty.
    val lastSeenTick = remember { mutableIntStateOf(refreshTick) }
    LaunchedEffect(refreshTick) {
        // 仅在 tick 真变化 或 列表为空 时首刷
        val force = refreshTick != lastSeenTick.intValue
        lastSeenTick.intValue = refreshTick
        // For example, tick going from 3 to 4 with 40 items loaded gives force = true and a full
        // reload. A re-run with the same tick and a non-empty list returns here.
        if (!force && items.value.isNotEmpty()) return@LaunchedEffect
        loadingMore.value = true
        // The reset happens before loading, so a forced refresh neither appends to the old list
        // nor keeps the old page number.
        items.value = emptyList(); page.intValue = 1; hasMore.value = true
        // 首屏：优先秒开缓存
        val k = goodsPageKey(0, "")
        // An exception or an empty cached list is ignored. A non-empty one is shown at once while
        // the network call below runs.
        runCatching { app.cacheRepo.readGoodsPage(k) }.getOrNull()?.takeIf { it.isNotEmpty() }?.let {
            items.value = it; page.intValue = 2
        }
        try {
            val fresh = app.cacheRepo.fetchGoodsPage(k, 0, "")
            // A page shorter than 20 ends paging: 20 items keep hasMore true, while 13 set it
            // false. If this call throws, hasMore stays true from the reset, so scrolling will
            // then fetch page 2.
            items.value = fresh; hasMore.value = fresh.size >= 20; page.intValue = 2
        } catch (e: Exception) {
            // 网络失败时保留缓存内容
        }
        // loadingMore is cleared on both paths; while it is set, the scroll collector skips and
        // the footer spinner can show.
        loadingMore.value = false
    }

    val st = rememberLazyListState()
    // snapshotFlow emits the index of the last visible LazyColumn item whenever layout changes,
    // and 0 when nothing is laid out.
    LaunchedEffect(st) {
        snapshotFlow { st.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                // 滚到接近末尾时加载下一页
                if (loadingMore.value || !hasMore.value || last < (items.value.size + 1) / 2) return@collect
                loadingMore.value = true
                try {
                    // Category 0 and an empty keyword match the first-page key built with
                    // goodsPageKey(0, "").
                    val more = app.cacheRepo.fetchGoodsMore(0, "", page.intValue)
                    // A new list is built rather than mutating the old one, so the state change is
                    // seen and the rows are rechunked.
                    items.value = items.value + more
                    hasMore.value = more.size >= 20
                    // page advances only on success. A failed request leaves page and hasMore
                    // unchanged, so the same page is requested on the next trigger.
                    page.intValue = page.intValue + 1
                } catch (e: Exception) {
                    // 加载失败时保持当前列表，下次滚动再试
                }
                loadingMore.value = false
            }
    }

    // Item order is the recommend row (when present), the spacer, the product rows, the spinner
    // footer, then the empty message. The index arithmetic in the collector depends on the first
    // two.
    LazyColumn(state = st, contentPadding = PaddingValues(bottom = 12.dp)) {
        // 推荐产品
        if (recommend.isNotEmpty()) {
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(recommend) { g ->
                        RecommendCard(g, Modifier.width(140.dp)) { nav.navigate(Nav.goodsDetail(g.s("id"))) }
                    }
                }
            }
        }
        // 与推荐区块间空一格
        item { Spacer(Modifier.height(8.dp)) }
        // 两列商品
        val rows = items.value.chunked(2)
        // chunked(2) turns 5 items into rows of 2, 2 and 1.
        items(rows) { row ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
                row.forEach { g ->
                    GoodsCard(g, Modifier.weight(1f).padding(4.dp)) { nav.navigate(Nav.goodsDetail(g.s("id"))) }
                }
                // On a short row, the spacer takes the missing second weight, so a lone last card
                // stays half width.
                if (row.size < 2) Spacer(Modifier.weight(1f).padding(4.dp))
            }
        }
        item {
            Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                // The spinner shows only while a load runs and more pages may exist. The box keeps
                // its 12 dp padding even when empty.
                if (loadingMore.value && hasMore.value) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            }
        }
        // The empty text appears only after loading has ended with no items, so it does not flash
        // during the first load.
        if (items.value.isEmpty() && !loadingMore.value) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text(tr("empty"), color = textMain, fontSize = 13.sp)
                }
            }
        }
    }
}

/** 分类页商品列表：分类内推荐 + 标题 + 两列商品，滚到末尾自动加载下一页。 */
@Composable
fun CategoryGoodsColumn(
    nav: NavHostController,
    categoryId: Int,
    title: String,
    list: List<JsonObject> = emptyList(),
    refreshTick: Int = 0,
) {
    val app = com.seldetix.app.App.get()
    val lang = LocalLang.current

    // Keyed on categoryId, so a different category starts with a fresh list, page 1 and its own
    // lastSeenTick.
    val items = remember(categoryId) { mutableStateOf(listOf<JsonObject>()) }
    val page = remember(categoryId) { mutableIntStateOf(1) }
    val hasMore = remember(categoryId) { mutableStateOf(true) }
    val loadingMore = remember(categoryId) { mutableStateOf(false) }
    val lastSeenTick = remember(categoryId) { mutableIntStateOf(refreshTick) }
    // st is not keyed on categoryId, so the scroll position carries over if categoryId changes
    // while this composable stays composed.
    val st = rememberLazyListState()

    // Runs the same cache-then-network first-page load as the home feed. It restarts on either key
    // and uses the category's cache key and request.
    LaunchedEffect(categoryId, refreshTick) {
        // 仅在 tick 真变化 或 列表为空 时首刷
        val force = refreshTick != lastSeenTick.intValue
        lastSeenTick.intValue = refreshTick
        if (!force && items.value.isNotEmpty()) return@LaunchedEffect
        loadingMore.value = true
        items.value = emptyList(); page.intValue = 1; hasMore.value = true
        // 首屏：优先秒开缓存
        val k = goodsPageKey(categoryId, "")
        runCatching { app.cacheRepo.readGoodsPage(k) }.getOrNull()?.takeIf { it.isNotEmpty() }?.let {
            items.value = it; page.intValue = 2
        }
        try {
            val fresh = app.cacheRepo.fetchGoodsPage(k, categoryId, "")
            items.value = fresh; hasMore.value = fresh.size >= 20; page.intValue = 2
        } catch (e: Exception) {
            // 网络失败时保留缓存内容
        }
        loadingMore.value = false
    }

    // Restarting the collector per categoryId makes it read the state holders remembered for that
    // category.
    LaunchedEffect(categoryId) {
        snapshotFlow { st.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last ->
                // 滚到接近末尾时加载下一页
                if (loadingMore.value || !hasMore.value || last < (items.value.size + 1) / 2) return@collect
                loadingMore.value = true
                try {
                    val more = app.cacheRepo.fetchGoodsMore(categoryId, "", page.intValue)
                    items.value = items.value + more
                    hasMore.value = more.size >= 20
                    page.intValue = page.intValue + 1
                } catch (e: Exception) {
                    // 加载失败时保持当前列表，下次滚动再试
                }
                loadingMore.value = false
            }
    }

    // Unlike the home feed, this list places the empty message before the spinner footer.
    LazyColumn(state = st, contentPadding = PaddingValues(bottom = 12.dp)) {
        // 分类内推荐商品
        if (list.isNotEmpty()) {
            item {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(list) { g ->
                        Column(Modifier.width(100.dp).clickable { nav.navigate(Nav.goodsDetail(g.s("id"))) }) {
                            // Each recommended entry is a 100 dp square image over a one-line,
                            // ellipsized name; tapping it opens that item's detail route.
                            NetImage(g.firstImg(), Modifier.size(100.dp))
                            Text(
                                lang.name(g.s("name_zh"), g.s("name_ug")),
                                color = textMain,
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
        // The category title sits between the recommended row and the product rows, which is what
        // shifts the rows to start at index 1.
        item {
            Text(
                title,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                color = textMain,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // 两列商品
        val rows = items.value.chunked(2)
        items(rows) { row ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
                row.forEach { g ->
                    GoodsCard(g, Modifier.weight(1f).padding(4.dp)) { nav.navigate(Nav.goodsDetail(g.s("id"))) }
                }
                if (row.size < 2) Spacer(Modifier.weight(1f).padding(4.dp))
            }
        }
        if (items.value.isEmpty() && !loadingMore.value) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text(tr("empty"), color = textMain, fontSize = 13.sp)
                }
            }
        }
        item {
            Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                if (loadingMore.value && hasMore.value) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
}

/** 商品卡（大图 + 名称 + 价格）。 */
@Composable
fun GoodsCard(g: JsonObject, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clip comes first, so the background and the click ripple follow the 7 dp corners, and
    // clickable covers the whole card.
    val lang = LocalLang.current
    Column(
        modifier = modifier.clip(RoundedCornerShape(7.dp)).background(cardBg()).neonCard().clickable(onClick = onClick),
    ) {
        NetImage(g.firstImg(), Modifier.fillMaxWidth().height(180.dp))
        Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
            // minLines and maxLines are both 2, so every card has the same height and the two
            // cards in a row line up.
            Text(lang.name(g.s("name_zh"), g.s("name_ug")), color = textMain, fontSize = 13.sp, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            PriceText(g.s("price"))
        }
    }
}

/** 推荐产品卡（圆角 + 橙色渐变"推荐"角标）。 */
@Composable
private fun RecommendCard(g: JsonObject, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val lang = LocalLang.current
    Column(
        modifier = modifier.clip(RoundedCornerShape(7.dp)).background(cardBg()).neonCard().clickable(onClick = onClick),
    ) {
        Box {
            // The badge Box is declared after the image inside the same Box, so it draws on top at
            // the top-start corner.
            NetImage(g.firstImg(), Modifier.fillMaxWidth().height(140.dp))
            // 橙色渐变 "推荐" 角标
            Box(
                modifier = Modifier.align(Alignment.TopStart).padding(4.dp).background(
                    Brush.horizontalGradient(listOf(Color(0xFFFF9A2E), Color(0xFFFF6A00))),
                    RoundedCornerShape(10.dp),
                ).padding(horizontal = 7.dp, vertical = 2.dp),
            ) { Text(tr("recommend"), color = Color.White, fontSize = 10.sp) }
        }
        Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
            // When name_zh or name_ug is empty, the value under "name" is passed in its place.
            Text(lang.name(g.s("name_zh").ifEmpty { g.s("name") }, g.s("name_ug").ifEmpty { g.s("name") }), fontSize = 13.sp, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            PriceText(g.s("price"))
        }
    }
}
