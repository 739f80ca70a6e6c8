package com.seldetix.app.feature.goods

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr

// Shows a placeholder behind the search field while the keyword is empty.
@Composable
private fun ShopScreenSearchHint(keywordState: MutableState<String>, content: @Composable () -> Unit) {
    // The hint is emitted before content and disappears once the keyword is non-empty.
    if (keywordState.value.isEmpty()) Text(tr("search_shop"), color = Color(0x99FFFFFF), fontSize = 13.sp)
    content()
}
