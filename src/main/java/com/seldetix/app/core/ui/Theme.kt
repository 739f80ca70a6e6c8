/*
 * Holds the app's visual constants: fixed brand and dark-palette colors, semantic colors that
 * switch on DarkMode.enabled, a dark-mode card background and neon modifier, the Ukij font family,
 * and the Material 3 color scheme, shapes and typography built from them. The getters and
 * composables check the mode on each call, but AppColors and AppTypography are plain vals that
 * read those getters only once, at initialization.
 */
package com.seldetix.app.core.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.R

/** ===== 品牌色 ===== */
val Brand = Color(0xFF2E7CF6)
val BrandDark = Color(0xFF1E5FD0)
val BrandLight = Color(0xFF4A90F7)
val PriceRed = Color(0xFFFA3535)
val PriceBlue = Color(0xFF2E7CF6)
val LineColor = Color(0xFFEEEEEE)

/** ===== 深色风格调色板 ===== */
val DarkBg = Color(0xFF0A1830)
val DarkBgDeep = Color(0xFF071222)
val DarkCard = Color(0xCC16283F)
val NeonCyan = Color(0xFF22D3EE)
val DarkStroke = Color(0x4722D3EE)
val GoldPrice = Color(0xFFFFD24A)  // 金色价格卡文字
val DarkTextMain = Color(0xFFE8F2FF)
val DarkTextSub = Color(0xFF93A8C4)

/** ===== 语义色：按当前深浅模式取值 ===== */
val bgGray: Color get() = if (DarkMode.enabled) DarkBg else Color(0xFFF0F3F8)   // 页面背景
val textMain: Color get() = if (DarkMode.enabled) DarkTextMain else Color(0xFF303133)
val textSub: Color get() = if (DarkMode.enabled) DarkTextSub else Color(0xFF999999)

/** 卡片背景：深色 = 半透明玻璃；浅色 = 白 */
@Composable
fun cardBg(): Color = if (DarkMode.enabled) DarkCard else Color.White

/** 深色模式下卡片的 1dp 霓虹边框 + 微光阴影；浅色模式什么都不做 */
@Composable
fun Modifier.neonCard(): Modifier {
    // Light mode returns the receiver unchanged, so callers can chain neonCard() unconditionally.
    if (!DarkMode.enabled) return this
    // Border and shadow share the 14dp corner so their outlines match; the border fades from 0.55
    // to 0.12 alpha top to bottom, and clip = false leaves the card's content unclipped.
    return this
        .border(1.dp, Brush.verticalGradient(listOf(NeonCyan.copy(alpha = 0.55f), NeonCyan.copy(alpha = 0.12f))), RoundedCornerShape(14.dp))
        .shadow(10.dp, RoundedCornerShape(14.dp), clip = false, ambientColor = NeonCyan.copy(alpha = 0.25f), spotColor = NeonCyan.copy(alpha = 0.25f))
}

/** 维语字体（R.font.alpsoft_qolyazma5） */
val Ukij = FontFamily(
    Font(R.font.alpsoft_qolyazma5, FontWeight.Normal),
    Font(R.font.alpsoft_qolyazma5, FontWeight.Bold)
)

/**
 * Maps bold to FontWeight.Bold, else Normal; for example ukijStyle(15, textMain, bold = true)
 * yields a 15sp bold Ukij style.
 */
private fun ukijStyle(size: Int, color: Color, bold: Boolean = false) =
    TextStyle(color = color, fontSize = size.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, fontFamily = Ukij)

/**
 * Used in both modes; background and onSurface copy the getter values current at initialization
 * and do not follow later DarkMode changes.
 */
val AppColors = lightColorScheme(
    primary = Brand, onPrimary = Color.White,
    secondary = Brand,
    background = bgGray,
    surface = Color.White, onSurface = textMain,
    error = PriceRed,
    outline = LineColor
)

val AppShapes = Shapes(
    small = RoundedCornerShape(8.dp), medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp)
)

val AppTypography = Typography(
    titleLarge = ukijStyle(18, textMain, bold = true),
    titleMedium = ukijStyle(15, textMain, bold = true),
    bodyLarge = ukijStyle(14, textMain),
    bodyMedium = ukijStyle(13, textMain),
    bodySmall = ukijStyle(11, textSub),
    labelSmall = ukijStyle(11, textSub)
)
