/*
 * Draws the "my orders" section inside a column: a header row opens the full order list, and five
 * equal-width entries below open the list with index 0 to 3 or with no index. Each tap passes its
 * navigation to needLogin as a lambda instead of navigating directly.
 */
package com.seldetix.app.feature.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.nav.Nav

/**
 * 「我的订单」卡片：标题 + 全部入口 + 五个订单入口，点击前均需登录。
 */
@Composable
internal fun ColumnScope.MineOrdersCard(app: App, nav: NavHostController) {
    // The clickable covers the whole row, so a tap on either text opens the list through
    // Nav.orderList() with no argument, the same route as the last entry.
    Row(
        Modifier.fillMaxWidth().clickable { needLogin(app, nav) { nav.navigate(Nav.orderList()) } },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(tr("my_orders"), color = MineBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The "›" is added after translation, so it is not part of the translated string.
        Text(tr("view_all") + " ›", color = Color(0xFF9AA9BD), fontSize = 12.sp)
    }

    // 五个等宽的入口
    Spacer(Modifier.height(10.dp))
    // Each entry takes weight(1f), so the five share the row width evenly and Arrangement.Start
    // has no free space to place.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Indices 0 to 3 go to the first four entries in order. The fourth uses the "review"
        // label, not "status_3".
        OrderEntry("💳", tr("status_0"), Modifier.weight(1f)) { needLogin(app, nav) { nav.navigate(Nav.orderList(0)) } }
        OrderEntry("📦", tr("status_1"), Modifier.weight(1f)) { needLogin(app, nav) { nav.navigate(Nav.orderList(1)) } }
        OrderEntry("🚚", tr("status_2"), Modifier.weight(1f)) { needLogin(app, nav) { nav.navigate(Nav.orderList(2)) } }
        OrderEntry("⭐", tr("review"), Modifier.weight(1f)) { needLogin(app, nav) { nav.navigate(Nav.orderList(3)) } }
        OrderEntry("📋", tr("all"), Modifier.weight(1f)) { needLogin(app, nav) { nav.navigate(Nav.orderList()) } }
    }
}
