/*
 * Renders one chat message as a row: a 36dp avatar beside a column holding a name label and a body
 * chosen by message type. The peer's avatar sits at the start and the sender's own avatar at the
 * end. MessageItem remembers one Gson instance and passes it to the product, order and location
 * cards, each of which parses the message's extraData JSON itself. A card whose JSON cannot be
 * parsed, or parses to null, draws nothing, while the name label and avatar still show.
 * textDirection is a separate helper that picks a layout direction from a string's characters.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.ui.Avatar
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.imgUrl
import com.google.gson.Gson

/**
 * Fixed accent colour; the product and order cards use it for their prices.
 */
internal val Orange = Color(0xFFFF5000)

/**
 * 实现 7 种 ChatMsgType 的差异化渲染：
 *   - TEXT: 简单文字气泡
 *   - IMAGE: 180dp 图片 + 点击回调
 *   - PRODUCT: 商品卡片(64dp封面+名+规格+价格)
 *   - ORDER: 订单卡片(单号+商品封面+金额+状态)
 *   - LOCATION: 位置卡片(📍+地址)
 *   - COMPLAINT: 系统红色通知(无视isMe)
 *   - VOICE: 语音条(秒数，点击播放/暂停)
 */
@Composable
fun MessageItem(
    msg: ChatMsg,
    isMe: Boolean,
    avatar: String = "",
    subtitle: String = "",
    peerAvatar: String = "",
    peerName: String = "",
    onImageClick: (String) -> Unit = {},
    onProductClick: (Int) -> Unit = {},
    onOrderClick: (Int) -> Unit = {},
    onLocationClick: () -> Unit = {},
    onAvatarClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The own-side name label is a fixed string, with one variant when the current language code
    // is "ug" and another otherwise; the peer side simply shows peerName.
    val isUg = LocalLang.current.lang == "ug"
    // Kept across recompositions so the JSON cards do not build a new parser on every redraw.
    val gson = remember { Gson() }
    val name = if (isMe) (if (isUg) "مەن" else "我") else peerName

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = if (isMe) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only the peer's avatar is drawn before the column, and it is the only avatar that can be
        // clicked; the sender's own avatar is added after the column.
        if (!isMe) {
            // 点对方头像
            Box(modifier = Modifier.clickable { onAvatarClick() }) {
                Avatar(url = peerAvatar, size = 36.dp)
            }
            Spacer(Modifier.width(8.dp))
        }
        // Caps the message body at 280dp so long text wraps instead of stretching to the far
        // avatar; aligning to End keeps the sender's content against the right side.
        Column(
            horizontalAlignment = if (isMe) Alignment.End else Alignment.Start,
            modifier = Modifier.widthIn(max = 280.dp),
        ) {
            // The label is clickable on both sides, but the lambda calls onAvatarClick only for
            // the peer, so tapping your own name does nothing.
            Text(
                text = name,
                color = textSub,
                fontSize = 11.sp,
                modifier = Modifier
                    .padding(start = 3.dp, end = 3.dp, bottom = 3.dp)
                    // 仅对方名字点击生效
                    .clickable { if (!isMe) onAvatarClick() },
            )
            // The when lists every ChatMsgType case that MessageItem handles, and each branch
            // picks one renderer. Only TEXT, IMAGE and VOICE vary by isMe; COMPLAINT and the three
            // cards look the same on both sides.
            when (msg.type) {
                ChatMsgType.TEXT -> TextBubble(msg.content, isMe)
                ChatMsgType.IMAGE -> ImageBubble(
                    content = msg.content,
                    isMe = isMe,
                    onImageClick = onImageClick,
                )
                ChatMsgType.PRODUCT -> ProductCard(
                    extraJson = msg.extraData,
                    gson = gson,
                    onClick = onProductClick,
                )
                ChatMsgType.ORDER -> OrderCard(
                    extraJson = msg.extraData,
                    gson = gson,
                    onClick = onOrderClick,
                )
                ChatMsgType.LOCATION -> LocationCard(
                    extraJson = msg.extraData,
                    gson = gson,
                    onClick = onLocationClick,
                )
                ChatMsgType.COMPLAINT -> ComplaintBubble(msg.content)
                ChatMsgType.VOICE -> VoiceBubble(msg.content, msg.extraData, isMe)
            }
        }
        if (isMe) {
            Spacer(Modifier.width(8.dp))
            Avatar(url = avatar, size = 36.dp)
        }
    }
}

// ══════════════════════════════════════
//  文本气泡
// ══════════════════════════════════════

@Composable
private fun TextBubble(content: String, isMe: Boolean) {
    // The corner nearest the speaker's avatar is cut to 3dp while the others stay at 9dp. For a
    // sent message that is bottomEnd; for a received one it is bottomStart.
    Box(
        modifier = Modifier
            .clip(
                RoundedCornerShape(
                    topStart = 9.dp,
                    topEnd = 9.dp,
                    bottomEnd = if (isMe) 3.dp else 9.dp,
                    bottomStart = if (isMe) 9.dp else 3.dp,
                ),
            )
            .background(if (isMe) brand else Color.White)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // TextDirection.Content takes the direction from the message's own characters rather than
        // from the layout, so right-to-left text lays out correctly in either UI language.
        Text(
            text = content,
            color = if (isMe) Color.White else textMain,
            fontSize = 15.sp,
            lineHeight = 22.sp,
            style = TextStyle(textDirection = TextDirection.Content),
        )
    }
}

// ══════════════════════════════════════
//  图片气泡 (180dp)
// ══════════════════════════════════════

@Composable
private fun ImageBubble(
    content: String,
    isMe: Boolean,
    onImageClick: (String) -> Unit,
) {
    // The resolved URL is computed once, and that same value is both loaded and handed to
    // onImageClick, so the viewer gets exactly what the bubble shows.
    val url = imgUrl(content)
    // Height is fixed at 180dp while width may shrink up to 180dp; Crop fills that box and trims
    // any overflow of the image.
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier
            .widthIn(max = 180.dp)
            .height(180.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable { onImageClick(url) },
        contentScale = ContentScale.Crop,
    )
}

// ══════════════════════════════════════
//  商品卡片 (64dp封面+名+规格+价格)
// ══════════════════════════════════════

@Composable
private fun ProductCard(
    extraJson: String,
    gson: Gson,
    onClick: (Int) -> Unit,
) {
    // Any Gson exception, or a null result such as from empty input, ends the composable here, so
    // a broken product payload simply leaves no card.
    val p = runCatching { gson.fromJson(extraJson, ProductExtra::class.java) }.getOrNull() ?: return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(cardBg())
            .clickable { onClick(p.goods_id) }
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        NetImage(
            url = imgUrl(p.cover),
            modifier = Modifier.size(64.dp),
            cornerRadius = 6.dp,
        )
        Spacer(Modifier.width(10.dp))
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(p.name, color = textMain, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The spec line is left out when empty, so the price sits just below the name.
            if (p.spec.isNotEmpty()) {
                Text(p.spec, color = textSub, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
            }
            NumText("¥${p.price}", color = Orange, fontSize = 14.sp, bold = true, modifier = Modifier.padding(top = 6.dp))
        }
    }
}

// ══════════════════════════════════════
//  订单卡片 (单号+商品封面+金额+状态)
// ══════════════════════════════════════

@Composable
private fun OrderCard(
    extraJson: String,
    gson: Gson,
    onClick: (Int) -> Unit,
) {
    // Same fail-silent parse as the product card: a bad order payload draws nothing.
    val o = runCatching { gson.fromJson(extraJson, OrderExtra::class.java) }.getOrNull() ?: return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(cardBg())
            .clickable { onClick(o.order_id) }
            .padding(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            NumText("订单: ${o.order_no}", color = textSub, fontSize = 10.sp, modifier = Modifier.weight(1f))
            // Status codes 0 to 4 map to fixed labels. Any other code is shown raw; for example
            // status 7 gives "状态7".
            Text(
                when (o.status) {
                    0 -> "待支付"
                    1 -> "待发货"
                    2 -> "待收货"
                    3 -> "已完成"
                    4 -> "已取消"
                    else -> "状态${o.status}"
                },
                color = brand, fontSize = 10.sp,
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            NetImage(url = imgUrl(o.cover), modifier = Modifier.size(56.dp), cornerRadius = 6.dp)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // When goods_name is empty, the order number is shown in its place; for example an
                // order "A100" with no goods name displays "A100" in both the header and the body.
                val goodName = o.goods_name.ifEmpty { o.order_no }
                Text(goodName, color = textMain, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (o.spec.isNotEmpty()) {
                    Text(o.spec, color = textSub, fontSize = 11.sp, modifier = Modifier.padding(top = 3.dp))
                }
            }
        }
        // Align(End) on this child of the start-aligned column pushes only the total amount to the
        // right edge of the card.
        NumText("¥${o.total_amount}", color = Orange, fontSize = 13.sp, bold = true, modifier = Modifier.align(Alignment.End).padding(top = 5.dp))
    }
}

// ══════════════════════════════════════
//  位置卡片
// ══════════════════════════════════════

@Composable
private fun LocationCard(
    extraJson: String,
    gson: Gson,
    onClick: () -> Unit,
) {
    // Same fail-silent parse; a location payload that cannot be read shows no card.
    val l = runCatching { gson.fromJson(extraJson, LocationExtra::class.java) }.getOrNull() ?: return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(cardBg())
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFFE8F0FE)),
            contentAlignment = Alignment.Center,
        ) {
            // The pin glyph in a 72dp tinted box stands in for a map preview; no map image is
            // loaded.
            Text("📍", fontSize = 32.sp)
        }
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(l.name, color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The name is always shown, even if empty, while the address line appears only when it
            // is non-empty.
            if (l.address.isNotEmpty()) {
                Text(l.address, color = textSub, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 3.dp))
            }
        }
    }
}

// ══════════════════════════════════════
//  系统投诉通知
// ══════════════════════════════════════

@Composable
private fun ComplaintBubble(content: String) {
    // Fills the full width with centered red text regardless of isMe, so a complaint notice reads
    // as a system line rather than a bubble from either side.
    Text(
        text = content,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        color = Color(0xFFE74C3C),
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * The duration comes from the integer "duration" field of extraJson. A missing field, a non-object
 * payload or bad JSON all throw, are caught, and fall back to 0. For example, {"duration":5}
 * renders as ▶ 5" before the quote mark. The pause icon appears only while VoicePlayer.playingUrl
 * equals this bubble's resolved URL, and a tap passes that URL to VoicePlayer.toggle.
 */
@Composable
private fun VoiceBubble(content: String, extraJson: String, isMe: Boolean) {
    val url = imgUrl(content)
    val sec = runCatching { com.google.gson.JsonParser.parseString(extraJson).asJsonObject.get("duration").asInt }.getOrDefault(0)
    Text((if (VoicePlayer.playingUrl == url) "⏸ " else "▶ ") + "$sec\"", color = if (isMe) Color.White else textMain, fontSize = 15.sp,
        modifier = Modifier.clip(RoundedCornerShape(9.dp)).background(if (isMe) brand else Color.White).clickable { VoicePlayer.toggle(url) }.padding(horizontal = 16.dp, vertical = 8.dp))
}

// ══════════════════════════════════════
//  工具函数
// ══════════════════════════════════════

/** 检测文本中 RTL 字符在字母、数字与 RTL 字符中的占比 > 30% 时返回 RTL */
fun textDirection(text: String): LayoutDirection {
    // arabicCount counts characters in the Hebrew, Arabic and Syriac blocks and the Hebrew and
    // Arabic presentation-form ranges. totalCount counts those plus every other letter or digit.
    var arabicCount = 0
    var totalCount = 0
    for (ch in text) {
        if (ch in '\u0590'..'\u05FF' || ch in '\u0600'..'\u06FF' ||
            ch in '\u0700'..'\u074F' || ch in '\uFB1D'..'\uFDFF' ||
            ch in '\uFE70'..'\uFEFC'
        ) {
            arabicCount++
        } else if (!Character.isLetterOrDigit(ch)) {
            continue
        }
        totalCount++
    }
    // Integer percent must strictly exceed 30. For example, 2 Arabic letters among 5 counted
    // characters gives 40, so the result is Rtl; 3 of 10 gives exactly 30, so it is Ltr. The
    // totalCount check means empty or symbol-only text returns Ltr without dividing by zero.
    return if (totalCount > 0 && (arabicCount * 100 / totalCount) > 30) {
        LayoutDirection.Rtl
    } else {
        LayoutDirection.Ltr
    }
}
