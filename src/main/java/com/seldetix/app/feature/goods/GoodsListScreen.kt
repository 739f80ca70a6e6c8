/*
 * Shows a goods list that comes either from a keyword and category query or, when imageUrl is
 * non-blank, from an image search. GoodsListScreen keeps its state in MutableState holders and
 * passes them to load, which writes the list, hasMore, loading and failed values that the screen
 * then recomposes from. A LaunchedEffect reruns load whenever the image, the applied keyword or
 * the category changes. Retry and pull-to-refresh start new loads in the composition's coroutine
 * scope, and ListGoodsCard draws each item.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.seldetix.app.core.util.getObjs
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Price colour for ListGoodsCard; it is internal, so other files in the module can use it too.
 */
internal val ListRed = Color(0xFFF56C6C)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GoodsListScreen(nav: NavHostController, keyword: String, categoryId: String, title: String, imageUrl: String = "") {
    val app = App.get(); val store = LocalLang.current
    // With an image the screen runs an image search, and the search field starts empty instead of
    // showing keyword.
    val isVisionMode = imageUrl.isNotBlank()
    // appliedKw starts from keyword even in image mode, but load reads it only on the query path.
    val appliedKw = remember { mutableStateOf(keyword) }; val appliedKeyword by appliedKw
    val kw = remember { mutableStateOf(if (!isVisionMode) keyword else "") }
    // Each holder is kept alongside its delegated read so that load can be given the holder and
    // write into it.
    val listS = remember { mutableStateOf<List<JsonObject>>(emptyList()) }; val list by listS
    var page by remember { mutableIntStateOf(1) }
    val hasMoreS = remember { mutableStateOf(true) }; val hasMore by hasMoreS
    // Loading starts true, so the first frame shows the footer spinner instead of the "no_goods"
    // message.
    val loadingS = remember { mutableStateOf(true) }; val loading by loadingS
    val failedS = remember { mutableStateOf(false) }; val failed by failedS
    val refreshingS = remember { mutableStateOf(false) }; val refreshing by refreshingS
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Changing the image, the applied keyword or the category restarts the load. Typing alone does
    // not, because only GoodsListSurface's search tap copies the input into appliedKw.
    LaunchedEffect(imageUrl, appliedKeyword, categoryId) { load(isVisionMode, loadingS, failedS, app, imageUrl, store, listS, hasMoreS, categoryId, appliedKw) }

    Column(Modifier.fillMaxSize().background(bgGray)) {
        // The search bar is always laid out left to right, whatever direction the current language
        // uses.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            GoodsListSurface(nav, kw, appliedKw)
        }

        when {
            // Failure is checked first and replaces the list with a retry view that relaunches the
            // same load.
            failed -> ErrorRetry({ scope.launch { load(isVisionMode, loadingS, failedS, app, imageUrl, store, listS, hasMoreS, categoryId, appliedKw) } })
            // The empty message appears only once loading has finished, so an empty list during a
            // load still shows the spinner.
            list.isEmpty() && !loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(tr("no_goods"), fontSize = 13.sp, color = textSub)
            }
            else -> {
                PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = { scope.launch { refreshGoods(refreshingS, isVisionMode, loadingS, failedS, app, imageUrl, store, listS, hasMoreS, categoryId, appliedKw) } }
                ) {
                    LazyColumn(Modifier.fillMaxSize(), listState, contentPadding = PaddingValues(8.dp, 8.dp, 8.dp, 12.dp)) {
                        // Items are addressed by index into the current snapshot of list.
                        items(list.size) { idx ->
                            val item = list[idx]
                            // Tapping a card opens the detail route built from the item's integer
                            // "id".
                            ListGoodsCard(item, store, Modifier, onClick = { nav.navigate(Nav.goodsDetail(item.i("id"))) })
                        }
                        // This footer shows the spinner while loading and "no_more" once hasMore
                        // is false, which both load paths set after every success.
                        item {
                            if (loading) Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) }
                            if (!hasMore) Text(tr("no_more"), fontSize=11.sp, color=textSub, modifier = Modifier.fillMaxWidth().padding(8.dp), textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun ListGoodsCard(g: JsonObject, store: LangStore, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(6.dp))
            .background(cardBg())
            .clickable(onClick = onClick)
    ) {
        // The image row has a fixed height of 170dp, so cards line up whatever the image size.
        NetImage(
            g.firstImg(),
            modifier = Modifier.fillMaxWidth().height(170.dp),
        )
        // 商品名（深灰，双语）
        Text(
            store.name(g.s("name_zh"), g.s("name_ug")),
            fontSize = 13.sp, color = Color(0xFF333333),
            modifier = Modifier.padding(8.dp, 6.dp, 8.dp, 0.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // 红色价格
        NumText(
            "¥${g.s("price")}",
            ListRed, 16.sp, true,
            Modifier.padding(8.dp, 4.dp, 0.dp, 8.dp)
        )
    }
}

/** Loads the list into the given holders; GoodsListScreen and refreshGoods both call it. */
internal suspend fun load(
    isVisionMode: Boolean, loadingS: MutableState<Boolean>, failedS: MutableState<Boolean>, app: App, imageUrl: String,
    store: LangStore, listS: MutableState<List<JsonObject>>, hasMoreS: MutableState<Boolean>, categoryId: String,
    appliedKw: MutableState<String>,
) {
    // These delegated locals write straight through to the caller's holders, and that is how
    // results reach the screen.
    var loading by loadingS; var failed by failedS; var list by listS; var hasMore by hasMoreS
    val appliedKeyword by appliedKw
    // Clearing failed here lets a retry or refresh hide an earlier error view while it runs.
    loading=true; failed=false
    try {
        if (isVisionMode) {
            // 图搜商品：调用 vision 接口
            val visionData = call { app.net.api.aiVision(
                mapOf("image_url" to imageUrl, "lang" to store.lang, "limit" to "20")
            ) }
            // A missing object or missing "products" array gives an empty list rather than an
            // error.
            val products = visionData.obj()?.arr("products") ?: emptyList<JsonElement>()
            list = products.mapNotNull { el ->
                val o = el.obj() ?: return@mapNotNull null
                // Results whose id is not above zero are dropped, because the card's click needs a
                // usable id.
                val id = o.i("id"); if (id <= 0) return@mapNotNull null
                // For example, name_zh blank and name "Tea" gives nameZh "Tea", and a blank
                // name_ug then also becomes "Tea".
                val nameZh = o.s("name_zh").ifBlank { o.s("name") }
                val nameUg = o.s("name_ug").ifBlank { nameZh }
                val price = o.d("price").toFloat()
                val image = o.s("image")
                // This rebuilds each result with the same keys the list path provides, so
                // ListGoodsCard handles both shapes; "images" is a JSON array string holding the
                // single image.
                JsonObject().apply {
                    addProperty("id", id)
                    addProperty("name_zh", nameZh)
                    addProperty("name_ug", nameUg)
                    addProperty("price", price.toDouble())
                    addProperty("images", "[\"$image\"]")
                    addProperty("image", image)
                }
            }
            // Image search asks for one batch of at most 20, so there is never a next page.
            hasMore = false
        } else {
            val q = HashMap<String, String>()
            // Only page 1 is requested, with up to 50 items, and hasMore is then set to false.
            q.put("page","1"); q.put("limit","50")
            // An empty keyword or category is left out of the query instead of being sent blank.
            if (appliedKeyword.isNotEmpty()) q.put("keyword",appliedKeyword)
            if (categoryId.isNotEmpty()) q.put("category_id",categoryId)
            val data = call { app.net.api.goodsList(q) }
            list = data.getObjs(); hasMore = false
        }
    } catch (e: Exception) { if (e is CancellationException) throw e; failed=true }
    // Reached after both success and a caught failure, so the spinner stops in either case.
    loading=false
}
