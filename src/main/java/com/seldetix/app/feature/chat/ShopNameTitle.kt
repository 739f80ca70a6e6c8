package com.seldetix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.seldetix.app.core.i18n.tr

/**
 * Kept to one line with ellipsis, so a long shop name never makes the bar taller. It reads
 * shopName.value, so it refreshes whenever the name changes.
 */
@Composable
internal fun ShopNameTitle(shopName: MutableState<String>): Unit {
  Text(
    // Falls back to the generic service title while the shop name is empty.
    text = if (shopName.value.isEmpty()) tr("service") else shopName.value,
    color = Color.White,
    fontWeight = FontWeight.Bold,
    overflow = TextOverflow.Ellipsis,
    maxLines = 1,
  )
}
