/*
 * Shows a fixed-height panel of tappable tiles, each an icon above a label, in a four-column grid.
 * A private list supplies each tile's icon and two labels. The composable reads the current
 * language from localLang to pick which label to show, and reports taps only by list position.
 * Callers therefore map each index back to an action, so reordering the list changes what every
 * index means.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddLocation
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.seldetix.app.core.i18n.localLang
import com.seldetix.app.core.ui.cardBg

/**
 * The six entries fill one row of four and a second row of two. Their order sets both the
 * on-screen position and the index passed to onItemClick.
 */
private val ExtendItems = listOf(
    ExtendItem(Icons.Outlined.ShoppingBag, "商品", "مال"),
    ExtendItem(Icons.Outlined.ShoppingCart, "订单", "زاكاز"),
    ExtendItem(Icons.Filled.PhotoLibrary, "照片", "رەسىم"),
    ExtendItem(Icons.Filled.CameraAlt, "拍摄", "سۈرەتكە تارتىش"),
    ExtendItem(Icons.Filled.AddLocation, "位置", "ئورۇن"),
    ExtendItem(Icons.Filled.Report, "投诉", "شىكايەت"),
)

@Composable
fun ExtendPanel(onItemClick: (idx: Int) -> Unit, modifier: Modifier = Modifier) {
    val s = localLang.current
    // Any language code other than "ug" falls back to the Chinese label.
    val isUg = s.lang == "ug"
    // The height stays at 220dp whatever the content, so the lazy grid scrolls if the tiles need
    // more room.
    Box(modifier.fillMaxWidth().height(220.dp).background(cardBg())) {
        // Grid order stays left-to-right even for right-to-left languages
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The grid iterates indices rather than items so the click handler can pass the
                // position. For example, a tap on the last tile of the second row sends 5.
                items(ExtendItems.indices.toList()) { idx ->
                    val item = ExtendItems[idx]
                    Column(
                        Modifier.clickable { onItemClick(idx) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(item.icon, null)
                        Text(if (isUg) item.labelUg else item.labelZh)
                    }
                }
            }
        }
    }
}
