/*
 * Draws a full-width status line under the goods list. It only reads the loading and hasMore
 * states and never changes them.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub

internal class ShopScreenLoadingFooter(
    private val loading: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Box(Modifier.fillMaxWidth().background(cardBg()).padding(vertical = 10.dp), contentAlignment = Alignment.TopStart) {
            Text(
                when {
                    // Loading is checked first, so an in-flight fetch shows the loading text even
                    // when hasMore is already false.
                    loading.value -> tr("loading")
                    // When nothing is left to load, the box keeps its 10.dp vertical padding but
                    // shows empty text, so the footer still takes up space.
                    !hasMore.value -> ""
                    else -> tr("load_more")
                },
                color = textSub, fontSize = 11.sp, modifier = Modifier.fillMaxWidth(), textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )
        }
    }
}
