/*
 * Composables that draw the rows of the goods detail screen, plus loadExtras, which fills the
 * state some of those rows read. The rows take values the caller has already derived, or read a
 * JsonObject and MutableState passed in. Of all of them, only ReviewSection writes state, toggling
 * showAllReview. loadExtras writes favored, deliverAddr, reviews, related and guess, and stores a
 * local browse-history row. Each step runs in its own runCatching, so a failing step leaves its
 * state at the earlier value while the later steps still run.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.Avatar
import com.seldetix.app.core.ui.GuessBlock
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Rows of the goods detail list (GoodsDetailPullToRefreshContent) and the small pieces they share.

@Composable
internal fun CountdownSection(currentPrice: String, countdown: MutableState<String>) {
    // A full-width red gradient bar, with the price at the start and the countdown at the end.
    Row(Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(JdRedBright, JdRed))).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The price stays left-to-right in a right-to-left layout.
        CompositionLocalLtr { Text("¥$currentPrice", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.weight(1f))
        // The countdown is read from state, so the bar redraws whenever the caller updates it.
        CompositionLocalLtr { Text("⏱ ${countdown.value}", color = Color.White, fontSize = 13.sp) }
    }
}

// No data for these cards comes from the server; each keeps its list slot as an 8dp gap.
@Composable internal fun VipSavingCard() = Spacer(Modifier.height(8.dp))
@Composable internal fun GroupBuyCardSection() = Spacer(Modifier.height(8.dp))
@Composable internal fun RefundPolicySection() = Spacer(Modifier.height(8.dp))
@Composable internal fun GoodsPackageSection() = Spacer(Modifier.height(8.dp))

@Composable
internal fun GoodsInfoSection(subtitle: String, hasOrigin: Boolean, goodsName: String, dropAmount: String, totalStock: Int, g: JsonObject, score: String) {
    // The subtitle row is skipped when empty. The struck-out origin price and the drop appear only
    // when hasOrigin is true; dropAmount is shown as given.
    Column(Modifier.fillMaxWidth().background(cardBg()).padding(12.dp)) {
        Text(goodsName, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = textMain)
        if (subtitle.isNotEmpty()) Text(subtitle, Modifier.padding(top = 4.dp), fontSize = 12.sp, color = textSub)
        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (hasOrigin) {
                Text("¥${g.s("origin_price")}", fontSize = 12.sp, color = textSub, textDecoration = TextDecoration.LineThrough)
                Text(" -¥$dropAmount", fontSize = 12.sp, color = JdRed)
            }
            Spacer(Modifier.weight(1f))
            // The score part is left out when empty: stock 12, sales 30 and score "4.8" give
            // "stock 12 · sales 30 · ★4.8" with translated labels.
            Text("${tr("stock")} $totalStock · ${tr("sales")} ${g.i("sales")}" + (if (score.isNotEmpty()) " · ★$score" else ""),
                fontSize = 11.sp, color = textSub)
        }
    }
}

@Composable
internal fun DeliverAddressSection(deliverAddr: MutableState<String>) {
    Row(Modifier.fillMaxWidth().background(cardBg()).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        ModLabel(tr("addr"))
        // With no known address, the next-day-delivery label shows instead; long addresses are cut
        // to one line.
        Text(deliverAddr.value.ifEmpty { tr("next_day_delivery") }, Modifier.weight(1f), fontSize = 13.sp, color = Color(0xFF222222),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
internal fun ReviewSection(g: JsonObject, reviews: MutableState<List<JsonObject>>, showAllReview: MutableState<Boolean>) {
    val list = reviews.value
    Column(Modifier.fillMaxWidth().background(cardBg()).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The count prefers the goods' review_count when positive, otherwise the number
            // loaded: count 0 with 3 loaded shows (3).
            Text("${tr("review")} (${g.i("review_count").takeIf { it > 0 } ?: list.size})", Modifier.weight(1f),
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF333333))
            // Two reviews show by default; the toggle opens or folds the rest.
            if (list.size > 2) Text(tr("view_all") + " ›", Modifier.clickable { showAllReview.value = !showAllReview.value }, fontSize = 12.sp, color = textSub)
        }
        // On an empty list only this label shows, and the loop below draws nothing.
        if (list.isEmpty()) Text(tr("empty"), Modifier.padding(top = 8.dp), fontSize = 12.sp, color = textSub)
        (if (showAllReview.value) list else list.take(2)).forEach { r ->
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(r.s("avatar"), 24.dp)
                Text(r.s("nickname"), Modifier.weight(1f).padding(horizontal = 6.dp), fontSize = 12.sp, color = textSub)
                // Ratings are clamped to 0..5 stars: 7 shows five, -1 shows none.
                Text("★".repeat(r.i("rating").coerceIn(0, 5)), color = JdRed, fontSize = 11.sp)
            }
            Text(r.s("content"), Modifier.padding(top = 4.dp), fontSize = 13.sp, color = Color(0xFF333333))
        }
    }
}

@Composable
internal fun ShopSection(mid: Int, nav: NavHostController, g: JsonObject, shopName: String, shopStarCount: Int, shopScore: String) {
    // Taps navigate only for a non-zero mid; with mid 0 the row does nothing.
    Row(Modifier.fillMaxWidth().background(cardBg()).clickable { if (mid != 0) nav.navigate(Nav.shop(mid)) }.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        NetImage(imgUrl(g.s("shop_logo")), Modifier.size(44.dp), 8.dp)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(shopName, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = textMain, maxLines = 1)
            // Filled stars plus empty ones make five symbols for counts 0 to 5: 3 gives ★★★☆☆
            // followed by the score.
            Text("★".repeat(shopStarCount) + "☆".repeat(5 - shopStarCount) + " $shopScore", fontSize = 11.sp, color = Color(0xFFFFB400))
        }
        Text(tr("shop") + " ›", fontSize = 12.sp, color = textSub)
    }
}

@Composable
internal fun ParamsSection(g: JsonObject) {
    Column(Modifier.fillMaxWidth().background(cardBg()).padding(12.dp)) {
        Text(tr("goods_params"), fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Color(0xFF333333))
        // Only the goods id and sales are listed as parameters.
        ParamRow(tr("goods_no"), g.i("id").toString())
        ParamRow(tr("sales"), g.i("sales").toString())
    }
}

@Composable
internal fun GuessSection(guess: MutableState<List<JsonObject>>, nav: NavHostController, langStore: LangStore) =
    GuessBlock(guess.value) { nav.navigate(Nav.goodsDetail(it)) }

@Composable
internal fun ListFooter() =
    Text(tr("no_more"), Modifier.fillMaxWidth().padding(vertical = 14.dp), fontSize = 12.sp, color = textSub, textAlign = TextAlign.Center)

@Composable
internal fun ParamRow(label: String, value: String) {
    Row(Modifier.padding(vertical = 4.dp)) {
        // The fixed 80dp label column lines up the values of every row.
        Text(label, Modifier.width(80.dp), fontSize = 12.sp, color = textSub)
        Text(value, fontSize = 12.sp, color = Color(0xFF333333))
    }
}

@Composable
internal fun RowScope.ModLabel(text: String) = Text(text, Modifier.width(48.dp), fontSize = 12.sp, color = textSub)

@Composable
internal fun StepBtn(text: String, onClick: () -> Unit) {
    // A 28dp square button with a small rounded corner and one centered glyph.
    Box(Modifier.size(28.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFFF2F3F5)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center) { Text(text, fontSize = 16.sp) }
}

@Composable
internal fun ActItem(iconVector: ImageVector, labelText: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Icon and label share one tint: red when selected, grey otherwise.
    val c = if (selected) JdRed else Color(0xFF666666)
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(iconVector, null, Modifier.size(20.dp), tint = c)
        Text(labelText, fontSize = 11.sp, color = c)
    }
}

/**
 * Only builds the favorite-toggle request; nothing is sent until the caller invokes the lambda.
 */
internal fun favoriteRequest(app: App, goods: JsonObject): suspend () -> ApiResponse<JsonElement> =
    { app.net.api.favoriteToggle(body("goods_id" to goods.i("id"))) }

/** 详情附属数据：访问记录、收藏状态、默认地址(需登录)，评价、相关与猜你喜欢。各项失败互不影响。 */
internal suspend fun loadExtras(
    goods: JsonObject?, app: App, id: String, favored: MutableState<Boolean>, reviews: MutableState<List<JsonObject>>,
    related: MutableState<List<JsonObject>>, guess: MutableState<List<JsonObject>>, langStore: LangStore, deliverAddr: MutableState<String>,
) {
    // The visit record, favorite check and default address run only for a logged-in user.
    if (app.session.isLogin) {
        // A non-numeric id sends goods_id as null.
        runCatching { call { app.net.api.goodsVisit(body("goods_id" to id.toIntOrNull())) } }
        // favored changes only when the check succeeds.
        runCatching { favored.value = call { app.net.api.favoriteCheck(q("goods_id" to id)) }.b("favored") }
        runCatching {
            // The default address (is_default 1) is used, else the first. With no addresses,
            // deliverAddr keeps its value; otherwise it becomes "region detail".
            val list = call { app.net.api.addressList(q()) }.objs
            (list.firstOrNull { it.i("is_default") == 1 } ?: list.firstOrNull())
                ?.let { deliverAddr.value = langStore.name(it.s("region"), it.s("region_ug")) + " " + it.s("detail") }
        }
    }
    // 本地浏览记录（扫一扫页的浏览记录栏读取）
    runCatching { goods?.let { g -> withContext(Dispatchers.IO) { AppDatabase.get(app).openHelper.writableDatabase.execSQL(
        "INSERT OR REPLACE INTO browse_history (goodsId, name, image, price, viewedAt) VALUES (?, ?, ?, ?, ?)",
        arrayOf<Any>(g.i("id"), langStore.name(g.s("name_zh"), g.s("name_ug")), g.firstImg(), g.d("price"), System.currentTimeMillis())) } } }
    // Loads page 1, at most 20 reviews.
    runCatching { reviews.value = call { app.net.api.reviewList(q("goods_id" to id, "page" to 1, "limit" to 20)) }.objs }
    runCatching {
        // The category filter is null when the goods is missing or its category_id is not
        // positive.
        val cat = goods?.i("category_id")?.takeIf { it > 0 }
        // The current goods is dropped by comparing ids as strings: id "42" removes the item with
        // id 42.
        related.value = call { app.net.api.goodsList(q("category_id" to cat, "page" to 1, "limit" to 10)) }.objs.filter { it.i("id").toString() != id }
    }
    // Twelve goods sorted by sales; the current goods is not filtered out here.
    runCatching { guess.value = call { app.net.api.goodsList(q("page" to 1, "limit" to 12, "sort" to "sales")) }.objs }
}
