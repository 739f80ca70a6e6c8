/*
 * Renders a rating row: star text, a 6 dp gap, then the score to one decimal, both in orange.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ShopScreenStars(stars: String, score: Double) {
    Text(stars, color = Color(0xFFFF5000), fontSize = 12.sp)
    Spacer(Modifier.width(6.dp))
    // Formats with the default locale, so 4.25 becomes 4.3, or 4,3 where the comma is the decimal
    // separator.
    Text(String.format("%.1f", score), color = Color(0xFFFF5000), fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
