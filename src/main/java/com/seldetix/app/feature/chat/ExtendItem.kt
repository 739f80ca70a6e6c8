/*
 * Pairs an icon with two labels, labelZh and labelUg, and a tint that defaults to brand.
 */
package com.seldetix.app.feature.chat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.seldetix.app.core.ui.brand

data class ExtendItem(val icon: ImageVector, val labelZh: String, val labelUg: String, val tint: Color = brand)
