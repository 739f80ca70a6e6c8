/*
 * ChatRoomItem reads the sender and id of one message JSON, builds five remembered callbacks
 * (quick send, goods, order, image preview, shop) and hands them, with the current shop name and
 * logo, to ChatMsgRow. ChatMsgRow turns the message's extra field into a string, builds a ChatMsg
 * for MessageItem, and lists the message's quick replies as tappable chips below it. Whether the
 * chips show depends only on usedWelcome containing the message id. QuickSendHandler receives
 * usedWelcome among its state holders, so any change it makes to that set decides, on the next
 * composition, whether the chips stay.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope

/**
 * One message of the room list: draws a ChatMsgRow and passes the state holders on, so the
 * actions it builds write into the screen's shared state.
 */
@Composable
internal fun ChatRoomItem(
    msg: JsonObject,
    myAvatar: String,
    localIdSeq: AtomicLong,
    scope: CoroutineScope,
    listState: LazyListState,
    merchantId: String,
    goodsId: String,
    app: App,
    langStore: LangStore,
    nav: NavHostController,
    shopName: MutableState<String>,
    shopLogo: MutableState<String>,
    usedWelcome: MutableState<Set<Long>>,
    input: MutableState<String>,
    pending: MutableState<List<JsonObject>>,
    lastId: MutableState<Long>,
    msgs: MutableState<List<JsonObject>>,
    previewUrl: MutableState<String?>,
) {
            // A sender of 1 draws the message as the user's own; every other value draws it as the
            // shop's.
            val mine = msg.i("sender") == 1
            // Example: with usedWelcome holding {12}, the message with id 12 hides its quick
            // replies and all others keep theirs.
            val welcomeUsed = usedWelcome.value.contains(msg.l("id"))
            // The state holders are not compared, so only a change in the listed inputs rebuilds
            // the action.
            val onSend = remember(localIdSeq, scope, listState, merchantId, goodsId, app, langStore) {
                // Arguments are positional, and shopName/shopLogo and pending/msgs have the same
                // types, so swapping either pair still compiles but writes into the wrong state.
                QuickSendHandler(
                    usedWelcome,
                    input,
                    scope,
                    localIdSeq,
                    pending,
                    listState,
                    merchantId,
                    goodsId,
                    app,
                    lastId,
                    langStore,
                    shopName,
                    shopLogo,
                    msgs
                )
            }
            // Both handlers get an Int id from MessageItem and are rebuilt only when nav changes.
            val onOpenGoods = remember(nav) { GoodsNavHandler(nav) }
            val onOpenOrder = remember(nav) { OrderNavHandler(nav) }
            // No inputs are checked: the preview action is built once and kept, even if another
            // previewUrl is passed later.
            val onOpenPreview = remember { PreviewUrlHandler(previewUrl) }
            // The shop action depends on both nav and merchantId.
            val onOpenShop = remember(nav, merchantId) { ShopNavAction(nav, merchantId) }
            // onSend is passed as onQuick, so a tapped chip calls QuickSendHandler with the reply
            // text and this message.
            ChatMsgRow(
                msg,
                mine,
                shopName.value,
                shopLogo.value,
                myAvatar,
                welcomeUsed,
                onSend,
                onOpenGoods,
                onOpenOrder,
                onOpenPreview,
                onOpenShop,
            )
}

/** One message drawn by MessageItem; the quick replies of a welcome show until one is used. */
@Composable
internal fun ChatMsgRow(msg: JsonObject, mine: Boolean, shopName: String, shopLogo: String, myAvatar: String, welcomeUsed: Boolean, onQuick: (String, JsonObject) -> Unit, onOpenGoods: (Int) -> Unit, onOpenOrder: (Int) -> Unit, onPreview: (String) -> Unit, onShop: () -> Unit) {
    // An extra field that is absent, null or an array becomes ""; a primitive gives its string
    // value, and an object gives its JSON text, e.g. {"goods_id":3} gives the text {"goods_id":3}.
    val ex = msg.get("extra")
    val extra = if (ex != null && ex.isJsonPrimitive) ex.asString else if (ex != null && ex.isJsonObject) ex.toString() else ""
    Column {
        // The server's numeric msg_type is mapped through ChatMsgType.fromServerType, and the
        // shop's logo and name serve as the peer's avatar and name.
        MessageItem(ChatMsg(msg.l("id"), msg.i("sender"), ChatMsgType.fromServerType(msg.i("msg_type")), msg.s("content"), extra), mine, myAvatar,
            peerAvatar = shopLogo, peerName = shopName, onImageClick = onPreview, onProductClick = onOpenGoods, onOrderClick = onOpenOrder, onAvatarClick = onShop)
        // Only primitive entries are kept: ["A",{"x":1},"B"] yields A and B.
        val quick = msg.arr("quick_replies").mapNotNull { q -> q.takeIf { it.isJsonPrimitive }?.asString }
        // An empty list draws no chip column.
        if (!welcomeUsed && quick.isNotEmpty()) Column(Modifier.padding(start = 44.dp, top = 6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            quick.forEach { q ->
                Text(q, color = brand, fontSize = 13.sp, modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(cardBg()).clickable { onQuick(q, msg) }.padding(horizontal = 12.dp, vertical = 6.dp))
            }
        }
    }
}
