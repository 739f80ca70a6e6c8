/*
 * Shows the region as read-only text with a trailing chevron inside a Row.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr

@Composable
fun RowScope.RegionField(regionDisplay: String) {
    // The text and its colour use the same isNotEmpty test, so dark text means a region is set.
    Text(if (regionDisplay.isNotEmpty()) regionDisplay else tr("region_placeholder"), fontSize = 14.sp,
        color = if (regionDisplay.isNotEmpty()) Color(0xFF333333) else Color(0xFFBBBBBB),
        modifier = Modifier.weight(1f))
    Text("›", color = Color(0xFFCCCCCC), fontSize = 18.sp)
}
