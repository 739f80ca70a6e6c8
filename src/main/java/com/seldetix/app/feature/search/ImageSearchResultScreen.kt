package com.seldetix.app.feature.search

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items as staggeredItems
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.trf
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.BgGray
import com.seldetix.app.core.ui.Brand
import com.seldetix.app.core.ui.PriceRed
import com.seldetix.app.core.ui.TextMain
import com.seldetix.app.core.ui.TextSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 以图搜图结果全屏页
 *
 * 有图片地址时按图搜索；否则有关键词时按关键词搜索；都没有时加载默认列表。
 * 带 `previewUri` 进入时，先上传预览图换取图片地址，再按图搜索。
 */
@Composable
fun ImageSearchResultScreen(
    nav: NavHostController,
    imageUrl: String = "",
    localKw: String = "",
    previewUri: Uri? = null,
) {
    // App.get() and the language store from LocalLang are read here once and handed to each
    // request below.
    val context = LocalContext.current
    val app = App.get()
    val store = LocalLang.current
    var products by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    // The State holder itself is kept, not just its value, because AiVisionCall receives the
    // holder rather than a copied string; finalImageUrl below reads and writes through the same
    // holder.
    val finalImageUrlState = remember { mutableStateOf(imageUrl) }
    var finalImageUrl by finalImageUrlState
    // selectedIndex only decides which top tab is drawn in PriceRed; nothing else reads it.
    var selectedIndex by remember { mutableIntStateOf(0) }
    // sortTab is compared by string equality with the sort-row labels, so it must start as one of
    // them ("综合") for a label to be highlighted on first display.
    var sortTab by remember { mutableStateOf("综合") }
    // null means no price order is active; true sorts cheapest first and false sorts dearest first
    // (see the price branch of the sort row).
    var priceAsc by remember { mutableStateOf<Boolean?>(null) }
    // As with finalImageUrlState, the holder is passed to ProductsByKeyword, while kw is the
    // delegated view that the search bar writes.
    val kwState = remember { mutableStateOf(localKw) }
    var kw by kwState
    // Bumping retry only changes a key of the fetch effect, which restarts it without touching the
    // url or the keyword.
    var retry by remember { mutableIntStateOf(0) }
    val tabs = listOf("全部", "鼠标", "笔记本配件", "键盘", "耳机", "显示器")

    // 拍照进入：先把预览图复制到缓存文件并上传，拿到 url 后再以 url 去搜图；缓存文件用完即删。
    LaunchedEffect(previewUri) {
        // Skipped when there is no preview or a url is already known (for example one passed in as
        // imageUrl), so an upload never overrides an explicit url.
        if (previewUri == null || finalImageUrl.isNotBlank()) return@LaunchedEffect
        loading = true
        // The millisecond timestamp gives each upload its own cache file name.
        val f = File(context.cacheDir, "scan_${System.currentTimeMillis()}.jpg")
        try {
            // If the resolver returns null, nothing is copied and no file exists, so readBytes
            // below throws and the catch swallows it, leaving finalImageUrl blank.
            context.contentResolver.openInputStream(previewUri)?.use { input ->
                f.outputStream().use { out -> input.copyTo(out) }
            }
            val part = MultipartBody.Part.createFormData(
                "file", f.name,
                f.readBytes().toRequestBody("image/jpeg".toMediaType())
            )
            // The request object is invoked with the IO coroutine scope, so the upload runs off
            // the main thread while this effect suspends.
            val r = withContext(Dispatchers.IO) { ImageUploadRequest(app, part, store)(this) }
            val url = r.s("url")
            // A blank url leaves finalImageUrl unchanged, so the fetch effect stays on the keyword
            // or default list instead of switching to image search.
            if (url.isNotBlank()) finalImageUrl = url
        } catch (_: Throwable) {}
        // Reached after both success and a swallowed failure, so the cache file is removed either
        // way.
        f.delete()
    }

    // This effect also runs at first composition with a blank url, so during an upload the keyword
    // or default list shows first. Setting finalImageUrl or kw cancels the running fetch and
    // starts a new one, so every keystroke in the search bar refetches; retry refetches as well.
    LaunchedEffect(finalImageUrl, kw, retry) {
        // Set before every fetch so that the grid shows the spinner instead of the previous
        // results while a new source loads.
        loading = true
        try {
            // Sources are tried in priority order: a non-blank url wins, then a non-blank keyword,
            // then the default list. For example, url "" and kw "mouse" take the keyword branch.
            val list: List<JsonObject> = when {
                finalImageUrl.isNotBlank() -> {
                    val r = call(AiVisionCall(app, store, finalImageUrlState))
                    // A response that is not an object, or has no "products" array, yields an
                    // empty list rather than an error.
                    r.obj()?.arr("products")?.mapNotNull { it.obj() } ?: emptyList()
                }
                kw.isNotBlank() ->
                    call(ProductsByKeyword(app, kwState)).objs
                else -> call(RecommendedProducts(app)).objs
            }
            // Every source is normalised through convertVisionToGoods, so the cards see one shape.
            // The list is stored in received order; the sort row's choice is applied only when a
            // sort label is tapped.
            products = list.map { it.convertVisionToGoods() }
            failed = false
        } catch (e: Exception) {
            // A fetch cancelled by a newer one leaves the state to that one.
            if (e is CancellationException) throw e
            // failed is cleared on the next successful fetch, which is what lets the retry text
            // disappear.
            failed = true
        }
        // Not reached when the effect is cancelled, because that exception is rethrown; the newer
        // run has already set loading to true.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(BgGray)) {
        // Header: search bar · LTR pinned
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Ltr
        ) {
            // Inside the provider the header keeps left-to-right order, so the thumbnail stays at
            // the start and the close icon at the end even when the surrounding direction is
            // right-to-left.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Thumbnail of the searched image: uploaded url, else the local preview
                Box(
                    Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.5.dp, PriceRed, RoundedCornerShape(6.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // Before the upload finishes the local preview URI is shown; with neither a
                    // url nor a preview, the model is null and the box stays empty apart from its
                    // border.
                    AsyncImage(
                        finalImageUrl.ifBlank { previewUri?.toString() }, null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(5.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
                Spacer(Modifier.width(6.dp))
                // Writing kw re-keys the fetch effect, so each edit starts a new keyword fetch and
                // cancels the running one.
                HomeSearchBar(
                    keyword = kw,
                    onValueChange = { kw = it },
                    onSearch = { /* re-trigger not supported in this page */ },
                    onBack = { nav.popBackStack() },
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(6.dp))
                // This does the same as the search bar's onBack and simply pops this screen.
                Icon(
                    Icons.Filled.Close,
                    null,
                    modifier = Modifier
                        .size(22.dp)
                        .clickable { nav.popBackStack() },
                    tint = TextSub
                )
            }
        }

        // Top tabs
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(vertical = 4.dp),
            contentPadding = PaddingValues(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // withIndex pairs each label with its position, so the tap handler and the colour
            // check use the same index.
            items(tabs.withIndex().toList()) { (idx, name) ->
                Text(
                    name,
                    color = if (selectedIndex == idx) PriceRed else TextMain,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { selectedIndex = idx }
                )
            }
        }

        // Sort row
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // These strings must match sortTab's initial value and the branches of the when below
            // exactly.
            listOf("综合", "热销", "价格").forEach { name ->
                val isActive = sortTab == name
                Row(
                    Modifier
                        .clickable {
                            // sortTab changes on every tap, but only the two branches below
                            // reorder products; "综合" clears priceAsc and keeps whatever order the
                            // list already has.
                            sortTab = name
                            when (name) {
                                "综合" -> priceAsc = null
                                "热销" -> {
                                    priceAsc = null
                                    // The sort replaces products directly, so the next fetch (a
                                    // keystroke, retry or new url) overwrites it with server
                                    // order.
                                    products = products.sortedByDescending { it.i("sales") }
                                }
                                "价格" -> {
                                    // The state write is visible right away to the sort lambda
                                    // below. Trace: null becomes !(true) = false (dearest first),
                                    // then !(false) = true (cheapest first), then false again.
                                    priceAsc = !(priceAsc ?: true)
                                    products = products.sortedBy {
                                        val price = it.d("price")
                                        // Negating the price turns an ascending sort into a
                                        // descending one. For example, prices 5 and 9 give keys -5
                                        // and -9, so 9 sorts first.
                                        if (priceAsc == true) price else -price
                                    }
                                }
                            }
                        }
                        .padding(end = 18.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        name,
                        color = if (isActive) PriceRed else TextMain,
                        fontSize = 13.sp,
                        fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal
                    )
                    if (name == "价格") {
                        // ExpandLess is shown only while priceAsc is false (dearest first); null
                        // and true both show ExpandMore.
                        Icon(
                            if (priceAsc == false) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                            null,
                            Modifier.size(14.dp),
                            tint = if (isActive) PriceRed else TextSub
                        )
                    }
                }
            }
        }

        // Tag filters
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // These chips are display-only: they have no click handler and do not filter products.
            listOf("阿拉尔市", "京东自营", "次日达", "补贴到价").forEach { name ->
                Box(
                    Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFF5F5F5))
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                ) {
                    Text(name, color = TextSub, fontSize = 11.sp)
                }
            }
        }

        Spacer(Modifier.height(6.dp))

        // Grid
        if (loading) {
            // Loading takes precedence over failed, so a retry shows the spinner even though
            // failed is still true from the earlier run.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = PriceRed)
            }
        } else if (failed) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Tapping the text increments retry, which re-keys the fetch effect with the same
                // url and keyword.
                Text(
                    tr("load_fail_retry"),
                    color = TextSub,
                    modifier = Modifier.clickable { retry++ }
                )
            }
        } else {
            // The grid is only composed in the success state, so its scroll state is created fresh
            // after every load or retry.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                modifier = Modifier.fillMaxSize().padding(horizontal = 6.dp),
                state = rememberLazyStaggeredGridState(),
                verticalItemSpacing = 6.dp,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each card hands its "id" to the goods detail route.
                items(products.size) { ImageSearchResultItem(it, products, nav) }
            }
        }
    }
}

/** Visual search product card. */
@Composable
internal fun ImageSearchGoodsCard(pObj: JsonObject, onClick: (Int) -> Unit) {
    // Values are read with the util accessors; after convertVisionToGoods all of these keys are
    // present on the object.
    val id = pObj.i("id")
    val name = pObj.s("name_zh").ifBlank { pObj.s("name") }
    val price = pObj.d("price")
    // The object's own "image" is used only when it is a JSON primitive. Otherwise firstImg picks
    // an image, which covers objects that did not pass through convertVisionToGoods.
    val img = if (pObj.has("image") && pObj.get("image").isJsonPrimitive) pObj.s("image") else pObj.firstImg()
    // A blank merchant_name falls back to the self-operated label, matching the fallback written
    // by convertVisionToGoods.
    val merchant = pObj.s("merchant_name").ifBlank { "自营" }
    val sales = pObj.i("sales")

    // The whole card is the tap target and reports the product id to onClick.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable { onClick(id) }
    ) {
        Column {
            Box(Modifier.fillMaxWidth()) {
                AsyncImage(
                    img, null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(170.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
                // Channel ribbon (self-operated)
                Box(
                    Modifier
                        .align(Alignment.TopStart)
                        .clip(RoundedCornerShape(topStart = 8.dp, bottomEnd = 8.dp))
                        .background(PriceRed.copy(alpha = 0.9f))
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    Text(tr("self_operated"), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .clip(RoundedCornerShape(topEnd = 8.dp, bottomStart = 8.dp))
                        .background(Brush.horizontalGradient(listOf(Color(0xFFFF6B35), PriceRed)))
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    // This badge text is fixed and does not depend on pObj.
                    Text("11.11", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
            Column(Modifier.padding(10.dp)) {
                Text(
                    name,
                    color = TextMain,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(Color(0xFFFFE8E8))
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) { Text(tr("subsidy_price"), color = PriceRed, fontSize = 9.sp) }
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(Color(0xFFE8F4FF))
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) {
                        Text(
                            tr("next_day_delivery"),
                            color = Brand,
                            fontSize = 9.sp
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("¥", color = PriceRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // The price is printed with one decimal place, for example 12.34 shows as
                    // "12.3".
                    Text(
                        "%.1f".format(price),
                        color = PriceRed,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(Modifier.weight(1f))
                    // The empty clickable consumes taps on the plus button, so they do not reach
                    // the card's onClick.
                    Box(
                        Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(PriceRed)
                            .clickable {},
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Filled.Add, null, Modifier.size(16.dp), tint = Color.White) }
                }
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        merchant,
                        color = TextSub,
                        fontSize = 10.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    // The sales line is hidden when sales is zero or less, so the merchant name
                    // gets the full row.
                    if (sales > 0) Text(
                        trf("sales_reviews", mapOf("count" to "$sales")),
                        color = TextSub,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}

/**
 * Builds a fresh object with a fixed set of keys, so results from the vision, keyword and default
 * sources all render alike in ImageSearchGoodsCard.
 */
private fun JsonObject.convertVisionToGoods(): JsonObject {
    val goods = JsonObject()
    goods.addProperty("id", i("id"))
    // name_zh falls back to the generic name, so the card's own fallback only matters for objects
    // that were not converted.
    goods.addProperty("name_zh", s("name_zh").ifBlank { s("name") })
    goods.addProperty("name_ug", s("name_ug"))
    goods.addProperty("price", d("price"))
    goods.addProperty("origin_price", d("origin_price"))
    // If the source has no "image" string, the first image found by firstImg is stored instead, so
    // the card's primitive check passes for every converted object.
    goods.addProperty("image", s("image").ifBlank { firstImg() })
    // images is stored as a single string holding JSON array text built from the raw "image"
    // value, not from the fallback above.
    goods.addProperty("images", "[\"${s("image")}\"]")
    goods.addProperty("sales", i("sales"))
    // This writes the same self-operated fallback that the card applies, so a blank merchant and a
    // missing one display identically.
    goods.addProperty("merchant_name", s("merchant_name").ifBlank { "自营" })
    return goods
}
