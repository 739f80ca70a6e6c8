package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

private val ShopRed = Color(0xFFE60012)

@Composable
private fun GridCard(item: JsonObject, store: LangStore, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick)) {
        // The image has a fixed height, so every card's text starts at the same offset.
        NetImage(firstImg(item), modifier = Modifier.fillMaxWidth().height(100.dp))
        // The name can run to at most two lines and is then cut with an ellipsis, which keeps the
        // card height bounded whatever the name length.
        Text(store.name(item.s("name_zh"), item.s("name_ug")), maxLines = 2,
            overflow = TextOverflow.Ellipsis, fontSize = 11.sp, color = Color(0xFF333333),
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 3.dp))
        // 价格永远 LTR（数字/¥），用品牌色
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The price string is shown as is after the sign, so "12.5" shows as "¥12.5".
            Text("¥" + item.s("price"), color = brand, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 5.dp, bottom = 6.dp))
        }
    }
}

// 分类按钮：选中红底白字
@Composable
private fun CatChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Clip comes before background so the fill takes the rounded shape, and clickable comes before
    // padding so the padded area is tappable too.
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
