/*
 * Each alias is a getter with no backing field, so it returns the matching theme value on every
 * access.
 */
package com.seldetix.app.core.ui

import androidx.compose.ui.graphics.Color

// 调用方使用的另一种写法，指向 Theme.kt 中的同一颜色/主题（单独成文件以免 JVM getter 重名）
val brand: Color get() = Brand
val brandLight: Color get() = BrandLight
val priceRed: Color get() = PriceRed
val priceBlue: Color get() = PriceBlue
val goldPrice: Color get() = GoldPrice
val lineColor: Color get() = LineColor
val darkCard: Color get() = DarkCard
val neonCyan: Color get() = NeonCyan
/**
 * These four go the other way, from capitalised names to the lowercase ones.
 */
val BgGray: Color get() = bgGray
val TextMain: Color get() = textMain
val TextSub: Color get() = textSub
val appColors get() = AppColors
val appShapes get() = AppShapes
val appTypography get() = AppTypography
