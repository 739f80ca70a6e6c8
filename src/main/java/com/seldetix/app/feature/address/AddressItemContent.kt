/*
 * Draws one card of an address list. The class holds the screen's shared state holders, and the
 * list calls invoke once per index. Invoke reads the JsonObject at that index and shows its name,
 * mobile, region and detail fields. Each tap target is given a handler object built from the item
 * and the state it needs: picking goes to PickAddressAction, and the set-default, edit and delete
 * actions get the matching state holders.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.priceRed
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

/**
 * The constructor keeps the backing items, the pick flag, navigation and the mutable states, so
 * invoke needs only an index from the lazy list.
 */
internal class AddressItemContent(
    private val items: List<JsonObject>,
    private val pick: Boolean,
    private val nav: NavHostController,
    private val langStore: LangStore,
    private val scope: CoroutineScope,
    private val app: App,
    private val loading: MutableState<Boolean>,
    private val list: MutableState<List<JsonObject>>,
    private val editing: MutableState<JsonObject?>,
    private val showForm: MutableState<Boolean>,
) {
    /**
     * Marked operator so an instance can be called like a function; index must lie within items,
     * or the lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val it = items[index]
        // Modifier order matters: the bottom padding sits outside the clip, so the gap between
        // cards is neither painted nor clickable. The clip comes before the background and
        // clickable, so both follow the 12dp rounded corners. The 14dp inner padding comes last,
        // so taps on it still reach the card.
        Column(
            Modifier
                .padding(bottom = 10.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardBg())
                .clickable(onClick = PickAddressAction(pick, it, nav))
                .padding(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // 默认地址显示标签
                if (i(it, "is_default") == 1) {
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(brand.copy(alpha = 0.12f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) { Text(tr("default"), color = brand, fontSize = 10.sp) }
                    Spacer(Modifier.width(6.dp))
                }
                Text(
                    s(it, "name"),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                )
                Spacer(Modifier.width(12.dp))
                NumText(s(it, "mobile"), fontSize = 13.sp)
            }
            Spacer(Modifier.height(6.dp))
            // langStore.name picks between the region and region_ug values, and the detail follows
            // after one space, so a region "A" with detail "B" shows as "A B".
            Text(
                langStore.name(s(it, "region"), s(it, "region_ug")) +
                    " " + s(it, "detail"),
                color = textSub,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.Top) {
                // This is the reverse of the tag check above, so an address shows either the
                // default tag or the set-default link, never both.
                if (i(it, "is_default") != 1) {
                    Text(
                        tr("set_default"),
                        color = brand,
                        fontSize = 12.sp,
                        modifier = Modifier.clickable(
                            onClick = SetDefaultAddressClick(scope, app, it, loading, list),
                        ),
                    )
                }
                // The weighted spacer takes the leftover width and pushes edit and delete to the
                // right end, even when the set-default link is absent.
                Spacer(Modifier.weight(1f))
                Text(
                    tr("edit"),
                    color = textSub,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable(
                        onClick = EditAddressClick(it, editing, showForm),
                    ),
                )
                Spacer(Modifier.width(16.dp))
                // Delete gets the same scope, app, item, loading and list as the set-default
                // handler.
                Text(
                    tr("delete"),
                    color = priceRed,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable(
                        onClick = DeleteAddressClick(scope, app, it, loading, list),
                    ),
                )
            }
        }
    }
}
