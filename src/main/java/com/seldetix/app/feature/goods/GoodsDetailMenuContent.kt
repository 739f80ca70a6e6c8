/*
 * Draws the product screen's "more" dropdown as a fixed-width column pinned to the top-end corner
 * of an enclosing Box, whose BoxScope is passed in so alignment can be applied from outside that
 * Box's own lambda. Each of the four rows pairs an icon and a translated label with a short code,
 * and a tap hands that code, the navigator and both shared MutableState flags to
 * goodsDetailScreenMenuGo.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.tr

// 右上角“更多”下拉菜单
internal class GoodsDetailMenuContent(
    private val boxScope: BoxScope,
    private val nav: NavHostController,
    private val moreMenu: MutableState<Boolean>,
    private val showPoster: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Order matters in this chain: status bar insets come before the 48dp top padding so the
        // menu always clears the bar, and clip precedes background so the dark fill takes the 8dp
        // rounded corners.
        Column(
            modifier = with(boxScope) { Modifier.align(Alignment.TopEnd) }.windowInsetsPadding(WindowInsets.statusBars).padding(top = 48.dp, end = 10.dp).width(160.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xF21E1E1E)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Because infix to is left-associative, each entry is Pair(Pair(icon, label), code),
            // which is why it is destructured in two steps below.
            listOf("🏠" to tr("menu_home") to "home", "🕐" to tr("menu_history") to "history",
                "♡" to tr("menu_my_like") to "fav", "📤" to tr("menu_share_friend") to "share")
                .forEachIndexed { i, pair ->
                    val (iconLabel, code) = pair
                    val (icon, label) = iconLabel
                    // Checking i > 0 puts a hairline only between rows, so four entries get three
                    // dividers.
                    if (i > 0) Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color(0x1AFFFFFF)))
                    // Keyed on nav and code so each row keeps one callback across recompositions.
                    val onClick: () -> Unit = remember(nav, code) { { goodsDetailScreenMenuGo(nav, moreMenu, showPoster, code) } }
                    // clickable sits before padding, so the whole padded row takes taps, not just
                    // the text.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(icon, fontSize = 16.sp)
                        Spacer(Modifier.width(10.dp))
                        Text(label, color = Color.White, fontSize = 14.sp, maxLines = 1)
                    }
                }
        }
    }
}
