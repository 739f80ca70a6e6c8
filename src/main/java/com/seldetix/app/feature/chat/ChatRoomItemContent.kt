/*
 * Renders one entry of a picker list as a tappable row with a thumbnail, a two-line text block and
 * a choose badge, followed by a divider. The pickerType state decides whether the entry is read as
 * a goods object or as an order object. A tap anywhere on the row forwards the entry, together
 * with the whole set of shared chat state, to onPickerItemClick. Apart from pickerType, which it
 * reads, the class only passes that state on.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.DividerLine
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope

/**
 * Draws one row of the goods or order picker. The shared state is kept only so a tap can hand it
 * to onPickerItemClick.
 */
private class ChatRoomItemContent(
    private val items: List<*>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val app: App,
    private val langStore: com.seldetix.app.core.i18n.LangStore,
    private val localIdSeq: AtomicLong,
    private val listState: LazyListState,
    private val merchantId: String,
    private val goodsId: String,
    private val pickerType: MutableState<String>,
    private val skuDialogGoods: MutableState<JsonObject?>,
    private val pending: MutableState<List<JsonObject>>,
    private val lastId: MutableState<Long>,
    private val shopName: MutableState<String>,
    private val shopLogo: MutableState<String>,
    private val msgs: MutableState<List<JsonObject>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Takes the entry at index from items and casts it to JsonObject, so an element of any
        // other type throws a ClassCastException here before anything is drawn.
        val item = items[index] as JsonObject
        // The clickable is applied before padding, so the touch target covers the padded area as
        // well as the content.
        Row(
            Modifier.fillMaxWidth()
                .clickable { onPickerItemClick(item, coroutineScope, app, langStore, localIdSeq, listState, merchantId, goodsId, pickerType, skuDialogGoods, pending, lastId, shopName, shopLogo, msgs) }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the exact string "goods" selects the goods layout, and every other value,
            // including an empty one, falls to the order layout.
            if (pickerType.value == "goods") {
                NetImage(item.firstImg(), Modifier.size(45.dp), 6.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    // Both the name_zh and name_ug fields go to langStore.name, which chooses the
                    // text to show, and a long result is cut to one line with an ellipsis.
                    Text(langStore.name(item.s("name_zh"), item.s("name_ug")), color = textMain, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    NumText("¥" + item.s("price"), Orange, 11.sp)
                }
            } else {
                // Only JsonObject elements of the order's items array count, and the first of them
                // supplies both the cover image and the title.
                val firstItem = item.arr("items").filterIsInstance<JsonObject>().firstOrNull()
                // When the order has no such element, the cover is an empty string, which is still
                // passed through imgUrl.
                val cover = firstItem?.let { it.s("cover") } ?: ""
                NetImage(imgUrl(cover), Modifier.size(45.dp), 6.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    // Example: an order whose items array is empty shows its order_no as the
                    // title, so the number then appears on both lines.
                    Text(firstItem?.let { langStore.name(it.s("goods_name_zh"), it.s("goods_name_ug")) } ?: item.s("order_no"), color = textMain, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    NumText(tr("order_no") + ": " + item.s("order_no"), textSub, 11.sp)
                }
            }
            // This badge has no click handler of its own. A tap on it reaches the row's clickable
            // and runs the same onPickerItemClick.
            Box(
                Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(brand)
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(tr("chat_choose"), color = Color.White, fontSize = 11.sp)
            }
        }
        // The divider sits outside the Row, so it is drawn below every entry, including the last
        // one.
        DividerLine()
    }
}
