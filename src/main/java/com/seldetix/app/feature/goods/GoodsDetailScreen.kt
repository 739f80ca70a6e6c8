/*
 * The goods detail page: the screen itself, a top card that hosts the detail menu, and a
 * bottom action bar. The footer gets its state holders (skuId, picIndex, num, skuMode) from the
 * caller and hands them unchanged to openSku, so the caller owns that state. The two purchase
 * buttons differ only in the mode string they pass.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.brandLight
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.i
import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.ui.AppViewModelFactory
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.PriceText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.s
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import com.google.gson.JsonObject

/**
 * Wraps GoodsDetailCardMenu in a thinly shadowed surface inside CompositionLocalLtr, and passes
 * nav, goodsName and the moreMenu flag straight through.
 */
@Composable
private fun GoodsDetailCard(nav: NavHostController, goodsName: String, moreMenu: MutableState<Boolean>) {
    Surface(color = cardBg(), shadowElevation = 0.5.dp) {
        CompositionLocalLtr {
            GoodsDetailCardMenu(nav, goodsName, moreMenu)
        }
    }
}
@Composable
private fun GoodsDetailFooterCard(
    mid: Int, nav: NavHostController, app: App,
    shopName: String, goods: JsonObject, totalStock: Int,
    skus: List<JsonObject>, images: List<String>,
    skuId: MutableIntState, picIndex: MutableIntState, num: MutableIntState,
    skuMode: MutableState<String>,
) {
    Surface(color = cardBg(), shadowElevation = 8.dp) {
        // Padding for the navigation bar insets keeps the row above the system navigation bar on
        // edge-to-edge screens.
        Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // A mid of 0 is treated as having no shop, so the tap does nothing.
            FootIcon(Icons.Filled.Storefront, tr("shop")) { if (mid != 0) nav.navigate(Nav.shop(mid)) }
            // ensureLogin runs first because of the short-circuit &&, so the login check happens
            // even when mid is 0. Navigation follows only if it returns true.
            FootIcon(Icons.Filled.HeadsetMic, tr("service")) { if (ensureLogin(app, nav) && mid != 0) nav.navigate(Nav.chatRoom(mid, shopName, goods.i("id"))) }
            FootIcon(Icons.Filled.ShoppingCart, tr("cart")) { goCartTab(nav) }
            Spacer(Modifier.width(6.dp))
            // Both buttons use weight(1f), so they split the width left after the icons and
            // spacers equally.
            FootButton(tr("add_cart"), listOf(brandLight, brand), Modifier.weight(1f)) {
                // Any totalStock of zero or below shows the sold-out toast instead of the SKU
                // picker. Otherwise the picker opens in "cart" mode.
                if (totalStock <= 0) app.toast(tt("sold_out")) else openSku(skus, images, skuId, picIndex, num, skuMode, "cart")
            }
            Spacer(Modifier.width(6.dp))
            FootButton(tr("buy_now"), listOf(JdRedBright, JdRed), Modifier.weight(1f)) {
                // This is the same stock check as add-to-cart, but the picker opens in "buy" mode.
                if (totalStock <= 0) app.toast(tt("sold_out")) else openSku(skus, images, skuId, picIndex, num, skuMode, "buy")
            }
        }
    }
}

internal val JdRed = Color(0xFFE4393C)
internal val JdRedBright = Color(0xFFFF6A3D)

/** 商品详情页：缓存优先的详情、吸顶 Tab、SKU 弹层、分享海报。 */
@Composable
fun GoodsDetailScreen(nav: NavHostController, id: String) {
    val app = App.get(); val langStore = LocalLang.current; val scope = rememberCoroutineScope()
    val context = LocalContext.current; val density = LocalDensity.current
    val vm: GoodsDetailViewModel = viewModel(factory = AppViewModelFactory { GoodsDetailViewModel(it, id) })
    val st = vm.state.collectAsState()
    val refreshing = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val picIndex = remember { mutableIntStateOf(0) }; val skuId = remember { mutableIntStateOf(0) }
    val num = remember { mutableIntStateOf(1) }; val countdown = remember { mutableStateOf("") }
    val showPoster = remember { mutableStateOf(false) }; val favored = remember { mutableStateOf(false) }
    val skuMode = remember { mutableStateOf("") }; val deliverAddr = remember { mutableStateOf("") }
    val reviews = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val showAllReview = remember { mutableStateOf(false) }; val subTab = remember { mutableStateOf("intro") }
    val related = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val guess = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val tabsFixed = remember { mutableStateOf(false) }; val curTopTab = remember { mutableStateOf("goods") }
    val moreMenu = remember { mutableStateOf(false) }
    val doSavePoster = remember { mutableStateOf(false) }; val savingPoster = remember { mutableStateOf(false) }
    val data = st.value.data
    val g = data ?: JsonObject()
    val images = g.imageList("images").ifEmpty { listOfNotNull(g.s("cover").ifEmpty { null }?.let(::imgUrl)) }
    val skus = g.arr("skus").filterIsInstance<JsonObject>()
    val chosenSku = skus.firstOrNull { it.i("id") == skuId.intValue } ?: JsonObject()
    val currentPrice = chosenSku.s("price").ifEmpty { g.s("price") }
    val goodsName = langStore.name(g.s("name_zh"), g.s("name_ug"))
    val origin = g.d("origin_price"); val priceNum = currentPrice.toDoubleOrNull() ?: 0.0
    val totalStock = if (skus.isEmpty()) g.i("stock") else skus.sumOf { it.i("stock") }
    val mid = g.i("merchant_id"); val shopName = langStore.name(g.s("shop_name"), g.s("shop_name_ug"))
    val posterUrl = images.firstOrNull().orEmpty()

    LaunchedEffect(data) { countdownTick(data, countdown) }
    LaunchedEffect(listState) { trackTabsFixed(density, listState, tabsFixed) }
    LaunchedEffect(id, data == null) { if (data != null) loadGoodsDetailExtras(data, app, id, favored, reviews, related, guess, langStore, deliverAddr) }

    Box(Modifier.fillMaxSize().background(bgGray)) {
        Scaffold(
            topBar = { GoodsDetailCard(nav, goodsName, moreMenu) },
            bottomBar = { if (data != null) GoodsDetailFooterCard(mid, nav, app, shopName, g, totalStock, skus, images, skuId, picIndex, num, skuMode) },
            containerColor = bgGray,
        ) { pad ->
            when {
                data == null && st.value.error -> Box(Modifier.padding(pad)) { GoodsDetailRetry(scope, vm) }
                data == null -> LoadingBox(Modifier.fillMaxSize().padding(pad))
                else -> GoodsDetailPullContent(scope, vm, this@Box, refreshing, listState, images, skus, currentPrice, goodsName,
                    g.s("subtitle"), origin > priceNum, "%.2f".format(origin - priceNum), totalStock, g, g.s("score"), app, nav, chosenSku,
                    langStore, mid, shopName, g.d("shop_score").roundToInt().coerceIn(0, 5), g.s("shop_score"),
                    g.arr("detail_blocks").filterIsInstance<JsonObject>().map { it.s("type") to it.s("value") }, g.s("content"),
                    g.imageList("detail_images"), picIndex, skuId, countdown, showPoster, favored, num, skuMode, deliverAddr, reviews,
                    showAllReview, subTab, related, guess, st, tabsFixed, density, curTopTab)(pad)
            }
        }
        if (moreMenu.value) GoodsDetailMenuContent(this, nav, moreMenu, showPoster)()
        if (skuMode.value.isNotEmpty()) SkuSheet(
            onDismiss = { skuMode.value = "" }, skus = skus, skuId = skuId.intValue,
            onPickSku = { s, i -> skuId.intValue = s.i("id"); if (i in images.indices) picIndex.intValue = i },
            images = images, langStore = langStore,
            onConfirm = {
                // "buy" goes on to checkout with the chosen spec; "cart" adds to the cart.
                if (skuMode.value == "buy") {
                    skuMode.value = ""
                    nav.navigate(Nav.checkout("buy", goodsId = g.i("id"), skuId = skuId.intValue, num = num.intValue))
                } else scope.launch { confirmSku(app, g, skuId, num, skuMode) }
            },
            picIndex = picIndex.intValue, stock = if (skus.isEmpty()) totalStock else chosenSku.i("stock"),
            currentPrice = currentPrice, num = num.intValue, onNumChange = { num.intValue = it },
        ).Content()
        if (showPoster.value) GoodsPoster(posterUrl, goodsName, currentPrice, savingPoster.value,
            { doSavePoster.value = true; scope.launch { savePoster(context, doSavePoster, savingPoster, posterUrl) } }) { showPoster.value = false }
    }
}

/** images 可能是数组、数组形式的 JSON 字符串或单个路径。 */
private fun JsonObject.imageList(key: String): List<String> {
    val el = get(key)?.takeIf { !it.isJsonNull } ?: return emptyList()
    val arr = if (el.isJsonArray) el.asJsonArray else runCatching { JsonParser.parseString(el.asString).asJsonArray }
        .getOrElse { JsonArray().apply { add(el) } }
    return arr.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }?.let(::imgUrl) }
}

@Composable
internal fun GoodsDetailCardMenu(nav: NavHostController, goodsName: String, moreMenu: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).height(48.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(36.dp).clickable { nav.popBackStack() }.padding(6.dp), tint = textMain)
        Text(goodsName, Modifier.weight(1f).padding(horizontal = 8.dp), color = textMain, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("⋯", Modifier.clickable { moreMenu.value = !moreMenu.value }.padding(horizontal = 10.dp), color = textMain, fontSize = 20.sp)
    }
}

@Composable
internal fun CompositionLocalLtr(content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr, content = content)

@Composable
private fun FootIcon(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(horizontal = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, Modifier.size(22.dp), tint = Color(0xFF555555))
        Text(label, fontSize = 10.sp, color = Color(0xFF555555))
    }
}

@Composable
private fun FootButton(text: String, colors: List<Color>, modifier: Modifier, onClick: () -> Unit) {
    Box(modifier.height(40.dp).clip(RoundedCornerShape(20.dp)).background(Brush.horizontalGradient(colors)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center) {
        Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun GoodsPoster(url: String, goodsName: String, price: String, saving: Boolean, onSave: () -> Unit, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.clip(RoundedCornerShape(12.dp)).background(Color.White).padding(14.dp)) {
            NetImage(url, Modifier.fillMaxWidth().height(280.dp), 8.dp)
            Text(goodsName, Modifier.padding(top = 10.dp), fontSize = 14.sp, color = Color(0xFF333333), maxLines = 2, overflow = TextOverflow.Ellipsis)
            PriceText(price, Modifier.padding(vertical = 8.dp), 18)
            Row {
                FootButton(tr("close"), listOf(Color(0xFFBBBBBB), Color(0xFF999999)), Modifier.weight(1f), onDismiss)
                Spacer(Modifier.width(10.dp))
                FootButton(if (saving) tr("loading") else tr("save"), listOf(JdRedBright, JdRed), Modifier.weight(1f)) { if (!saving) onSave() }
            }
        }
    }
}

/** 打开 SKU 弹层；未选规格时预选第一个有库存的。 */
internal fun openSku(
    skus: List<JsonObject>, images: List<String>, skuId: MutableIntState, picIndex: MutableIntState,
    num: MutableIntState, skuMode: MutableState<String>, mode: String,
) {
    val i = skus.indexOfFirst { it.i("stock") > 0 }
    if (skuId.intValue == 0 && i >= 0) { skuId.intValue = skus[i].i("id"); if (i in images.indices) picIndex.intValue = i }
    if (num.intValue < 1) num.intValue = 1
    skuMode.value = mode
}

/** 回到 main 并切到购物车标签。 */
internal fun goCartTab(nav: NavHostController) {
    runCatching { nav.getBackStackEntry("main").savedStateHandle["switchTab"] = "CART" }
    nav.popBackStack("main", false)
}

internal fun goodsDetailScreenMenuGo(nav: NavHostController, moreMenu: MutableState<Boolean>, showPoster: MutableState<Boolean>, code: String) {
    moreMenu.value = false
    when (code) {
        "home" -> nav.popBackStack("main", false)
        "history" -> nav.navigate("history")
        "fav" -> nav.navigate("favorite")
        "share" -> showPoster.value = true
    }
}

/** 下载图片并写入相册；返回 "" 表示成功，否则为错误描述。阻塞调用，需在 IO 线程。 */
internal fun saveImageToGallery(context: Context, url: String): String = try {
    val bytes = java.net.URL(url).openStream().use { it.readBytes() }
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "poster_${System.currentTimeMillis()}.jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    }
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: error("insert failed")
    context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } ?: error("open failed")
    ""
} catch (e: Exception) { e.message ?: "error" }
