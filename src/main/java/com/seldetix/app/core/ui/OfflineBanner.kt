/*
 * Draws a full-width tappable row with a leading symbol, a translated message and a bold retry
 * label. Tapping anywhere on the row calls onRetry. cacheExpired picks which message key is shown.
 */
package com.seldetix.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr

/**
 * 离线横幅 — 显示离线或缓存过期提示，点击触发 onRetry。
 */
@Composable
fun OfflineBanner(
    cacheExpired: Boolean,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before padding, so the padded edges are tappable too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFFFF7E6))
            .clickable { onRetry() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The symbol uses the same color and 12sp size as the message.
        Text("\u26A0\uFE0F", color = Color(0xFFB26A00), fontSize = 12.sp)
        // weight(1f) gives the message all leftover width, pushing the retry label to the row's
        // end.
        Text(
            tr(if (cacheExpired) "cache_expired_tip" else "offline_tip"),
            modifier = Modifier.weight(1f).padding(horizontal = 6.dp),
            color = Color(0xFFB26A00),
            fontSize = 12.sp
        )
        Text(tr("retry"), color = brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
