/*
 * Loads review objects once from app.net.api.reviewMine() when the screen first composes and keeps
 * them in a remembered state list. It renders them as a scrolling column of cards, or an
 * empty-state box while the list is empty. Each card is drawn by ReviewRow straight from the raw
 * JsonObject fields through the s, i and firstImg helpers. Any exception during the load is
 * swallowed by runCatching, so the list stays as it was.
 */
package com.seldetix.app.feature.review

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

@Composable
fun ReviewMineScreen(nav: NavHostController) {
    // rows starts empty, so EmptyBox shows both before the load finishes and when it yields
    // nothing; assigning rows triggers recomposition.
    val app = App.get(); val scope = rememberCoroutineScope(); var rows by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // The review list may arrive under "objs" or under "list"; other responses leave the rows unchanged
    LaunchedEffect(Unit){ runCatching{ val r=call{app.net.api.reviewMine()}; if (r is JsonObject) rows = if (r.has("objs") && r.get("objs").isJsonArray) r.getAsJsonArray("objs").mapNotNull{ it as? JsonObject } else if (r.has("list") && r.get("list").isJsonArray) r.getAsJsonArray("list").mapNotNull{ it as? JsonObject } else emptyList() } }
    PageScaffold("我的评价", onBack = { nav.popBackStack() }) {
        if (rows.isEmpty()) EmptyBox("暂无评价")
        else LazyColumn(Modifier.fillMaxSize().background(bgGray), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // No key is passed, so items are tracked by position; each row gets an empty click
            // handler.
            items(rows) { r -> ReviewRow(r) {} }
        }
    }
}

/** 我的评价一行：商品图 + 名称、星级、内容、时间。 */
@Composable
internal fun ReviewRow(row: JsonObject, onClick: () -> Unit) {
    val lang = LocalLang.current
    // clip comes before background so the card colour takes the rounded corners, and clickable
    // comes before padding so the padded area is tappable too.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(cardBg()).clickable(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.Top) {
        NetImage(row.firstImg("goods_image", "goods_cover"), Modifier.size(56.dp), 6.dp)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the width left after the 56dp image and the 10dp
        // spacer, so a long name ellipsizes instead of overflowing.
        Column(Modifier.weight(1f)) {
            // The name from lang.name over the two localized fields is used first; goods_name is
            // the fallback only when that result is empty.
            Text(lang.name(row.s("goods_name_zh"), row.s("goods_name_ug")).ifEmpty { row.s("goods_name") }, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The rating is clamped before repeating, so 3 gives "★★★", 7 gives five stars and -1
            // gives an empty line.
            Text("★".repeat(row.i("rating").coerceIn(0, 5)), color = Color(0xFFFFB400), fontSize = 12.sp)
            Text(row.s("content"), fontSize = 13.sp, color = textMain)
            Text(row.s("created_at"), fontSize = 11.sp, color = textSub)
        }
    }
}
