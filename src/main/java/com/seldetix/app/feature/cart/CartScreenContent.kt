/*
 * Draws the cart as a lazily built list: one card per entry in groups, then guessBlock as the last
 * list item. Each group's first Triple value is ignored; the second labels the card header and the
 * third supplies its goods rows. Header and row callbacks call remoteSelect, remoteNum or
 * remoteRemove with scope, app and raw, and a goods click navigates to Nav.goodsDetail for the
 * row's goods_id. A quantity change adds delta to the current num: a result of zero or below calls
 * remoteRemove, 1 to 9999 calls remoteNum, and anything above 9999 does nothing.
 */
package com.seldetix.app.feature.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BoxScope.CartScreenContent(groups: List<Triple<Int, String, List<JsonObject>>>, scope: CoroutineScope, app: App, raw: MutableState<List<JsonObject>>, nav: NavHostController, guessBlock: @Composable () -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        items(groups.size) { idx ->
            val (_, sn, rows) = groups[idx]
            Spacer(Modifier.height(8.dp))
            // Shop card: header, divider and goods rows
            Column(Modifier.fillMaxWidth().background(cardBg())) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The header is checked only when every row has selected equal to 1; an empty
                    // rows list also counts as all selected, because all on no elements is true.
                    val allSelected = rows.all { it.i("selected") == 1 }
                    CircleCheck(allSelected, {
                        // The target is the opposite of the header state. For example, with two of
                        // three rows selected the header is off, so n is 1 and only the unselected
                        // row gets a call.
                        val n = if (!allSelected) 1 else 0
                        rows.forEach { if (it.i("selected") != n) remoteSelect(scope, raw, app, it.i("id"), n) }
                    })
                    Spacer(Modifier.width(8.dp))
                    Text("🏪 $sn", color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // Divider
                Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color(0xFFF0F0F0)))
                // Goods rows
                rows.forEachIndexed { index, row ->
                    CartItemRow(
                        item = row,
                        onToggle = { remoteSelect(scope, raw, app, row.i("id"), if (row.i("selected") == 1) 0 else 1) },
                        onNum = { delta ->
                            val cur = row.i("num"); val n = cur + delta
                            when { n <= 0 -> remoteRemove(scope, app, raw, row.i("id")); n <= 9999 -> remoteNum(scope, raw, app, row.i("id"), n) }
                        },
                        onClick = { nav.navigate(Nav.goodsDetail(row.i("goods_id"))) }
                    )
                    // The inner divider goes between rows only, so a shop with three rows gets two
                    // dividers, each indented 50dp from the start.
                    if (index < rows.size - 1) Box(Modifier.padding(start = 50.dp).fillMaxWidth().height(0.5.dp).background(Color(0xFFF8F8F8)))
                }
            }
        }
        // This is appended once after all shop cards, even when groups is empty.
        item { guessBlock() }
    }
}
