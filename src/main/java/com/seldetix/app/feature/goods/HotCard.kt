/*
 * Draws one tile in a ranked list of goods. The tile stacks a network image, a numbered badge on
 * the first three ranks, a one-line name and a tinted price chip in a column. The whole column is
 * clickable, so a tap anywhere on it calls onClick.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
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
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * Badge fills for ranks one to three. HotCard picks them by zero-based index: 0 is gold, 1 is
 * silver and 2 is bronze.
 */
private val RankGold = Color(0xFFFFB400)
private val RankSilver = Color(0xFFC0C0C0)
private val RankBronze = Color(0xFFD2946A)

/**
 * index is the zero-based rank. For example, index 2 gives a bronze badge that shows "3".
 */
@Composable
internal fun HotCard(item: JsonObject, index: Int, store: LangStore, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The badge is drawn after the image inside the Box, so it sits on top of the image's
        // top-left corner.
        Box {
            NetImage(item.firstImg(), Modifier.fillMaxWidth().height(100.dp), 7.dp)
            // Indices 3 and up get no badge and show only the image.
            if (index < 3) {
                Box(
                    Modifier.align(Alignment.TopStart).padding(4.dp).size(20.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (index == 0) RankGold else if (index == 1) RankSilver else RankBronze),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("${index + 1}", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // store.name receives both language fields and chooses which to show, and long names are
        // cut to one ellipsized line.
        Text(
            text = store.name(item.s("name_zh"), item.s("name_ug")),
            color = Color(0xFF333333),
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The first padding spaces the chip below the name, and the padding after the background
        // pads the text inside the tinted shape.
        Row(
            modifier = Modifier.padding(top = 3.dp).clip(RoundedCornerShape(4.dp))
                .background(Color(0xFFEEF2FD)).padding(horizontal = 6.dp, vertical = 2.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // RTL 안에서도 금액은 LTR 로 고정.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // The currency sign, the amount and the label run left to right even in a
                // right-to-left layout.
                Text("¥${item.s("price")}", color = brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(2.dp))
                Text(tr("hand_price"), color = brand, fontSize = 8.sp)
            }
        }
    }
}
