/*
 * Shared Compose building blocks for inner pages: a brand-colored title bar, a Scaffold-based page
 * skeleton, number and price text locked to left-to-right, loading, empty, error and list-footer
 * states, network images with placeholders, a rounded card, a hairline divider and a three-column
 * goods grid. Several pieces wrap their content in a CompositionLocalProvider set to LTR, so
 * digits and the currency sign keep their order inside a right-to-left interface. GuessBlock
 * composes NetImage and PriceText for each JsonObject row and picks the localized name through
 * LocalLang. Visible labels come from tr or LocalLang, so they follow the current language.
 */
package com.seldetix.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * 内页统一顶栏标题：品牌色底，白色粗体标题居中，右侧放 actions。
 */
@Composable
fun TabTitleBar(
    title: String,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The Surface paints the full-width bar, and the title and the actions row are stacked inside
    // one Box.
    Surface(color = brand) {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            // The title is centered against the whole Box, not against the space left by the
            // actions, so it stays centered whatever actions hold; a long title can run under the
            // actions because both share the same area.
            Text(
                title,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // A full-width Row with End arrangement pushes actions to the trailing edge, and
            // because it is declared after the title it draws on top of it.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                actions()
            }
        }
    }
}

/**
 * 内页顶栏：品牌色底，左侧返回（showBack 时，点按调用 onBack），标题居中，
 * 右侧 actions；menuItems 非空时多一个「⋮」按钮，展开下拉菜单，选中一项后先收起再执行。
 */
@Composable
fun PageTopBar(
    title: String,
    showBack: Boolean,
    onBack: (() -> Unit)?,
    menuItems: List<Pair<String, () -> Unit>>,
    actions: @Composable RowScope.() -> Unit,
    menuOpen: Boolean,
    onMenuOpenChange: (Boolean) -> Unit
) {
    Surface(color = brand) {
        Box(Modifier.fillMaxWidth().height(52.dp), contentAlignment = Alignment.Center) {
            Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 56.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                if (showBack) IconButton(onClick = { onBack?.invoke() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
                }
                Spacer(Modifier.weight(1f))
                actions()
                if (menuItems.isNotEmpty()) Box {
                    IconButton(onClick = { onMenuOpenChange(!menuOpen) }) {
                        Icon(Icons.Filled.MoreVert, null, tint = Color.White)
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { onMenuOpenChange(false) }) {
                        menuItems.forEach { (label, action) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = { onMenuOpenChange(false); action() })
                        }
                    }
                }
            }
        }
    }
}

/**
 * 统一页面骨架：
 * - 顶栏内容强制 LTR
 * - 内容区按 Scaffold 给出的 padding 铺满
 */
@Composable
fun PageScaffold(
    title: String,
    showBack: Boolean = true,
    onBack: (() -> Unit)? = null,
    menuItems: List<Pair<String, () -> Unit>> = emptyList(),
    actions: @Composable RowScope.() -> Unit = {},
    snackbar: @Composable () -> Unit = {},
    content: @Composable () -> Unit
) {
    // The menu open flag lives here, so it survives recomposition of the top bar; PageTopBar gets
    // the current value and a setter lambda.
    var menuOpen by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // LTR is provided only around the top bar, so the page content still follows the
                // surrounding layout direction.
                PageTopBar(title, showBack, onBack, menuItems, actions, menuOpen) { menuOpen = it }
            }
        },
        bottomBar = snackbar,
        containerColor = bgGray
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
            // Content sits in a Box padded by the Scaffold insets, so it is not covered by the top
            // bar or by the snackbar slot used as the bottom bar.
            content()
        }
    }
}

/**
 * 数字显示：单行，强制 LTR。
 */
@Composable
fun NumText(
    text: String,
    color: Color = textMain,
    fontSize: TextUnit = 14.sp,
    bold: Boolean = false,
    modifier: Modifier = Modifier
) {
    // 强制 LocalLayoutDirection 为 LTR，数字顺序不随 RTL 界面反转
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // maxLines = 1 keeps a number from wrapping, and under the forced LTR direction
        // TextAlign.Start means the left edge.
        Text(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Start,
            maxLines = 1
        )
    }
}

/**
 * 价格（¥ + 金额，加粗，强制 LTR）：
 * - 深色模式用 goldPrice，否则用 priceBlue
 */
@Composable
fun PriceText(amount: String, modifier: Modifier = Modifier, size: Int = 16) {
    // DarkMode.enabled is read during composition to choose between the two price colors.
    val priceColor = if (DarkMode.enabled) goldPrice else priceBlue
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            // The symbol is 4sp smaller than the amount; with the default size of 16 that gives a
            // 12sp sign next to a 16sp amount, and Bottom alignment lines up their lower edges.
            Text(
                text = "¥",
                color = priceColor,
                fontSize = (size - 4).sp,
                fontWeight = FontWeight.Bold
            )
            // The amount string is shown exactly as passed in, with no number formatting.
            Text(
                text = amount,
                color = priceColor,
                fontSize = size.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

@Composable
fun LoadingBox(modifier: Modifier = Modifier.fillMaxSize()) {
    // The default modifier fills all the space it is given, so the spinner is centered in the
    // page.
    Box(modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = brand)
    }
}

@Composable
fun EmptyBox(text: String = tr("empty_data"), modifier: Modifier = Modifier.fillMaxSize()) {
    // The default text is resolved through tr when the function is called, so it follows the
    // current language.
    Box(modifier, contentAlignment = Alignment.Center) {
        Text(text, color = textSub, fontSize = 14.sp)
    }
}

@Composable
fun ErrorRetry(onRetry: () -> Unit, modifier: Modifier = Modifier.fillMaxSize()) {
    // The message and the retry button are centered as a group, and onRetry is only called when
    // the button is tapped.
    Column(
        modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(tr("network_error"), color = textSub)
        Spacer(Modifier.height(10.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = brand)) {
            Text(tr("retry"))
        }
    }
}

@Composable
fun LoadFooter(loading: Boolean, hasMore: Boolean) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        // The label is picked in order: loading wins over hasMore, so a list that is still loading
        // always shows the loading text.
        Text(
            when {
                loading -> tr("loading")
                hasMore -> ""
                else -> tr("no_more")
            },
            color = textSub,
            fontSize = 12.sp
        )
    }
}

@Composable
fun NetImage(
    url: String,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 0.dp
) {
    // Any radius of zero or below gives square corners.
    val shape = if (cornerRadius > 0.dp) RoundedCornerShape(cornerRadius) else RoundedCornerShape(0.dp)
    // An empty url draws a flat placeholder box and makes no image request; any other url goes to
    // AsyncImage, whose background shows while the image loads or if it fails, and Crop fills the
    // bounds.
    if (url.isEmpty()) {
        Box(modifier.clip(shape).background(Color(0xFFE8EBF0)))
    } else {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = modifier.clip(shape).background(Color(0xFFF2F3F5)),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun Avatar(url: String, size: Dp = 64.dp) {
    // Only a non-empty url is passed through imgUrl; an empty one leads straight to the
    // placeholder.
    val src = if (url.isEmpty()) null else imgUrl(url)
    if (src == null) {
        Box(
            Modifier.size(size).clip(CircleShape).background(brand),
            contentAlignment = Alignment.Center
        ) {
            // The placeholder label is sized at a third of the diameter, so the default 64dp
            // avatar gives text of about 21.3sp.
            Text(
                LocalLang.current.t("me"),
                color = Color.White,
                fontSize = (size.value / 3).sp
            )
        }
    } else {
        AsyncImage(
            model = src,
            contentDescription = null,
            modifier = Modifier.size(size).clip(CircleShape).background(Color(0xFFF2F3F5)),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun WhiteCard(modifier: Modifier = Modifier, padding: Dp = 12.dp, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters: the 12dp horizontal margin comes before clip and background, so it
    // stays outside the card, and the padding argument comes after them, so it insets the content
    // inside the card.
    Column(
        modifier
            .padding(horizontal = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(cardBg()).padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

@Composable
fun DividerLine() {
    // A 0.6dp box in lineColor serves as a hairline divider across the full width.
    Box(Modifier.fillMaxWidth().height(0.6.dp).background(lineColor))
}

/**
 * 「猜你喜欢」商品块：每行 3 个商品，点击回调商品 id。
 * 空列表时不渲染任何 UI。
 */
@Composable
fun GuessBlock(guess: List<JsonObject>, onClick: (Int) -> Unit) {
    // An empty list returns before anything is composed, so no header or spacing appears.
    if (guess.isEmpty()) return
    val lang = LocalLang.current
    Column(Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
            Text("✨ " + tr("guess_you_like"), color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        // chunked(3) splits the list into rows; for example 7 items give rows of 3, 3 and 1.
        for (row in guess.chunked(3)) {
            // 每行 3 个商品
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {
                // Each card takes weight 1 in the Row, and a tap reports the value read by
                // b.i("id") to onClick.
                for (b in row) {
                    // 单个商品卡片
                    Column(Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(cardBg())
                        .clickable { onClick(b.i("id")) }) {
                        // The image is 110dp tall with 8dp corners, and an item with no image
                        // falls back to the NetImage placeholder.
                        NetImage(b.firstImg(), Modifier.fillMaxWidth().height(110.dp), 8.dp)
                        // 商品名
                        Text(
                            lang.name(b.s("name_zh"), b.s("name_ug")),
                            modifier = Modifier.padding(6.dp), color = textMain, fontSize = 12.sp,
                            maxLines = 2, overflow = TextOverflow.Ellipsis
                        )
                        // 商品价格
                        PriceText(b.s("price"), Modifier.padding(start = 6.dp, bottom = 8.dp), 14)
                    }
                }
                // 少于 3 个时用占位 Spacer 补齐，每个撑 1 份宽，保证最后一行的列宽与满行时一致
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // A fixed 12dp space below the last row separates the block from whatever follows.
        Spacer(Modifier.height(12.dp))
    }
}
