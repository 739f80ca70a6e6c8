/*
 * Shows a two-level category browser: a search bar on top, the top-level categories in a narrow
 * left column, and on the right optional sub-category chips, a sort bar and a two-column goods
 * grid. CategoryScreen reads the category tree and a refresh counter from CategoryViewModel, keeps
 * the selected ids, sort key and keyword in saveable state, and hands the effective category id,
 * sort and counter to GoodsGridByCategory. The grid shows any cached page for that category and
 * sort first, then replaces it with a fetched first page. Later pages go through a collector that
 * watches the last visible row.
 */
package com.seldetix.app.feature.category

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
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
import com.seldetix.app.core.ui.BgGray
import com.seldetix.app.core.ui.Brand
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.OfflineBanner
import com.seldetix.app.core.ui.TextMain
import com.seldetix.app.core.ui.TextSub
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.feature.main.GoodsCard
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * Selection rule: a parentId that is missing from the tree falls back to the first node, and a
 * childId of 0 means "all", so the grid uses the parent id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryScreen(nav: NavHostController) {
    val langStore = LocalLang.current
    val vm: CategoryViewModel = viewModel(factory = AppViewModelFactory { CategoryViewModel(it) })
    // The state carries data, loading, error, offline and stale flags; the tick is passed down so
    // the grid can force a reload after a view-model refresh.
    val state by vm.state.collectAsState()
    val refreshTick by vm.tick.collectAsState()
    // A null tree is treated as empty, which leaves parentId at 0 after the effect below.
    val tree = state.data ?: emptyList()
    var refreshing by remember { mutableStateOf(false) }
    // 0 stands for "nothing selected"; these values survive recreation because they are saveable.
    var parentId by rememberSaveable { mutableIntStateOf(0) }
    var childId by rememberSaveable { mutableIntStateOf(0) }
    var sort by rememberSaveable { mutableStateOf("") }
    var keyword by rememberSaveable { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // 一级: 默认选第一个
    LaunchedEffect(tree) {
        // Runs whenever the tree changes; for example, if saved parentId 7 is absent from a
        // refreshed tree whose first id is 3, parentId becomes 3; an empty tree gives 0.
        if (tree.none { it.i("id") == parentId }) parentId = tree.firstOrNull()?.i("id") ?: 0
    }
    val parent = tree.firstOrNull { it.i("id") == parentId }
    // Non-object entries of "children" are dropped, and a parent without the array yields no
    // chips.
    val children = parent?.arr("children")?.filterIsInstance<JsonObject>() ?: emptyList()
    // 二级未选时取一级, 选中取二级
    val categoryId = if (childId > 0) childId else parentId

    Column(Modifier.fillMaxSize().background(BgGray)) {
        // 搜索条(卡片基色)
        Box(Modifier.background(Brand).padding(12.dp)) {
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                .background(cardBg())
                .padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Search, null, tint = TextSub, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                // Typing only updates the keyword; nothing is searched until the search label is
                // tapped.
                BasicTextField(value = keyword, onValueChange = { keyword = it }, singleLine = true,
                    modifier = Modifier.weight(1f),
                    textStyle = LocalTextStyle.current.copy(fontSize = 13.sp),
                    decorationBox = { inner ->
                        if (keyword.isEmpty()) Text(tr("search_placeholder"), color = Color(0xFFB4B9C1), fontSize = 13.sp)
                        inner()
                    })
                // Blank input does nothing; otherwise the trimmed keyword goes into the goods-list
                // route.
                Text(tr("search"), color = Brand, fontSize = 13.sp,
                    modifier = Modifier.clickable { if (keyword.isNotBlank()) nav.navigate(Nav.goodsList(keyword.trim())) })
            }
        }

        // The banner is hidden while the error view is shown, so the two retry controls never
        // appear together.
        if (state.offline && !state.error) {
            OfflineBanner(state.stale, { scope.launch { vm.refresh() } })
        }

        when {
            // Branches are tested in order, so loading wins over error; pull-to-refresh content
            // shows only when neither flag is set, and its callback raises refreshing before
            // calling vm.refresh() and clears it afterwards.
            state.loading -> LoadingBox()
            state.error -> ErrorRetry({ scope.launch { vm.refresh(); refreshing = false } })
            else -> PullToRefreshBox(refreshing, { scope.launch { refreshing = true; vm.refresh(); refreshing = false } }) {
                Row(Modifier.fillMaxSize()) {
                    // 左一级(窄)
                    LazyColumn(Modifier.width(104.dp).fillMaxHeight().background(Color(0xFFF7F8FA))) {
                        items(tree) { c ->
                            val sel = c.i("id") == parentId
                            // Tapping a parent also resets childId to 0, so a sub-category id from
                            // the previous parent cannot remain as the effective category.
                            Box(
                                Modifier.fillMaxWidth().background(if (sel) Brand else Color.Transparent)
                                    .clickable { parentId = c.i("id"); childId = 0 }
                                    .padding(vertical = 14.dp, horizontal = 8.dp)
                            ) {
                                // A missing or non-primitive "name" renders as an empty label
                                // rather than throwing.
                                Text(c.get("name")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty(),
                                    fontSize = 13.sp,
                                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                                    color = if (sel) Color(0xFFFFFFFF) else Color(0xFF333333))
                            }
                        }
                    }
                    // 右区: 二级标签 + 排序 + 商品网格
                    Column(Modifier.weight(1f).fillMaxHeight()) {
                        // The chip row is omitted entirely for a parent without children.
                        if (children.isNotEmpty()) {
                            // Under a right-to-left language the row is laid out from the right
                            // edge.
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
                                reverseLayout = langStore.rtl,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The "all" chip maps to childId 0, which makes the grid fall back
                                // to parentId.
                                item { SortChip(tr("all"), childId == 0) { childId = 0 } }
                                items(children) { s ->
                                    SortChip(s.get("name")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty(),
                                        s.i("id") == childId) { childId = s.i("id") }
                                }
                            }
                        }
                        SortBar(sort) { sort = it }
                        // Grid state is keyed on categoryId and sort, so any change to either
                        // starts it from an empty page 1.
                        GoodsGridByCategory(nav, categoryId, sort, refreshTick)
                    }
                }
            }
        }
    }
}

/**
 * Selected chips use the brand fill with white text; the label is kept to a single line.
 */
@Composable
internal fun SortChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.clip(RoundedCornerShape(14.dp))
            .background(if (selected) Brand else Color(0xFFFFFFFF))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp)
    ) { Text(text, color = if (selected) Color(0xFFFFFFFF) else TextMain, fontSize = 12.sp, maxLines = 1) }
}

/**
 * Sort keys are "", "sales", "new" and two price keys; tapping price from any non-price key gives
 * "price_asc", and further taps alternate, so "" → "price_asc" → "price_desc" → "price_asc".
 */
@Composable
private fun SortBar(current: String, onChange: (String) -> Unit) {
    val options = listOf("" to tr("sort_default"), "sales" to tr("sales"), "new" to tr("sort_new"))
    Row(Modifier.fillMaxWidth().background(cardBg()).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
        for ((k, label) in options) {
            // The option whose key equals the current sort is drawn bold in the brand colour.
            Text(label, Modifier.clickable { onChange(k) },
                color = if (current == k) Brand else TextSub,
                fontSize = 12.sp,
                fontWeight = if (current == k) FontWeight.Bold else FontWeight.Normal)
        }
        // 价格(切换升序/降序)
        Text(tr("price") + when (current) { "price_asc" -> " ↑"; "price_desc" -> " ↓"; else -> "" },
            Modifier.clickable { onChange(if (current == "price_asc") "price_desc" else "price_asc") },
            color = if (current.startsWith("price")) Brand else TextSub,
            fontSize = 12.sp)
    }
}

// 右区商品网格(按分类与排序拉取).
// 缓存优先: 有缓存先渲染, 再回源 fetchGoodsPage 覆盖.
@Composable
private fun GoodsGridByCategory(nav: NavHostController, categoryId: Int, sort: String, refreshTick: Int = 0) {
    // The cache repository reached through App serves both the cached read and the network fetch
    // below.
    val app = App.get()
    // Each holder is remembered per categoryId and sort, and the holder objects themselves are
    // handed to the collector, so both sides read and write the same values.
    val listS = remember(categoryId, sort) { mutableStateOf<List<JsonObject>>(emptyList()) }; var list by listS
    val pageS = remember(categoryId, sort) { mutableIntStateOf(1) }; var page by pageS
    val hasMoreS = remember(categoryId, sort) { mutableStateOf(true) }; var hasMore by hasMoreS
    val loadingS = remember(categoryId, sort) { mutableStateOf(false) }; var loading by loadingS
    // Starts at the current tick, so the first run for a new key is not treated as forced.
    var handledTick by remember(categoryId, sort) { mutableIntStateOf(refreshTick) }
    // Not keyed on category or sort, so the scroll position is carried over when the category
    // changes.
    val state = rememberLazyListState()
    val scope = rememberCoroutineScope()
    LaunchedEffect(categoryId, sort, refreshTick) {
        // 刷新计数变化时强制重载, 否则已有数据或正在加载时不重复拉取
        val forced = refreshTick != handledTick
        handledTick = refreshTick
        // Unforced runs skip when rows exist, a load is running, or later pages were loaded, so an
        // unchanged key never fetches twice.
        if (!forced && (list.isNotEmpty() || loading || page != 1)) return@LaunchedEffect
        // A forced reload drops the old rows and paging before loading starts.
        list = emptyList(); page = 1; hasMore = true
        loading = true
        val key = goodsPageKey(categoryId, sort)
        // A failed or empty cache read is ignored; a non-empty one is shown at once, and the next
        // page to load becomes 2.
        runCatching { app.cacheRepo.readGoodsPage(key) }.getOrNull()?.let { cached ->
            if (cached.isNotEmpty()) { list = cached; page = 2 }
        }
        try {
            // The fetch is given the same key, so its result lines up with the cache entry read
            // above.
            val fresh = app.cacheRepo.fetchGoodsPage(key, categoryId, sort)
            // A full page means more may follow: 20 items leaves hasMore true, 13 sets it false.
            list = fresh; hasMore = fresh.size >= 20; page = 2
        } catch (_: Exception) {
        }
        // Cleared on both paths, so the empty view can show when nothing arrived.
        loading = false
    }
    // Keyed without refreshTick, so a refresh keeps the same collector running.
    LaunchedEffect(categoryId, sort) {
        snapshotFlow {
            // An empty or unlaid-out list reports index 0.
            state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect(GoodsGridByCategoryCollector(categoryId, sort, loadingS, hasMoreS, listS, pageS, app))
    }
    Box(Modifier.fillMaxSize()) {
        // Drawn behind the list when nothing is loaded and no load is running.
        if (list.isEmpty() && !loading) EmptyBox()
        LazyColumn(state = state, contentPadding = PaddingValues(10.dp)) {
            // Goods are grouped in pairs; for example, 5 items give rows of 2, 2 and 1.
            items(list.chunked(2)) { rowItems ->
                Row(Modifier.fillMaxWidth()) {
                    rowItems.forEach { g -> GoodsCard(g, Modifier.weight(1f).padding(5.dp), GoodsItemClick(nav, g)) }
                    // A spacer of equal weight keeps a lone last card at half width.
                    if (rowItems.size == 1) Spacer(Modifier.weight(1f).padding(5.dp))
                }
            }
            item {
                // The footer shows "…" while loading and "·" once hasMore is false, and nothing
                // otherwise.
                if (loading) Text("…", color = TextSub, fontSize = 10.sp,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                else if (!hasMore) Text("·", color = TextSub, fontSize = 10.sp,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center)
            }
        }
    }
}
