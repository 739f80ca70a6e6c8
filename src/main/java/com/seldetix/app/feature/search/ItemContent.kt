/*
 * Draws one tab label in a lazy list, styles it by whether its tab index matches the shared active
 * tab state, and sets that state on click through TabSelectAction.
 */
package com.seldetix.app.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.ui.priceRed
import com.seldetix.app.core.ui.textSub

private class ItemContent(
    private val items: List<IndexedValue<String>>,
    private val activeTabState: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Here i is the tab index stored with the label, not necessarily the list position passed
        // in as index.
        val (i, label) = items[index]
        val active = i == activeTabState.intValue
        // Because remember is keyed on i, each tab keeps one click action across recompositions,
        // and a new one is built only when its tab index changes.
        val onClick: () -> Unit = remember(i) { TabSelectAction(i, activeTabState) }
        // An active tab gets priceRed, 14.sp and extra bold; every other tab gets textSub, 13.sp
        // and normal weight.
        val contentColor = if (active) priceRed else textSub
        val fontSize = if (active) 14.sp else 13.sp
        val fontWeight = if (active) FontWeight.ExtraBold else FontWeight.Normal
        Text(label, color = contentColor, fontSize = fontSize, fontWeight = fontWeight, modifier = Modifier.clickable(onClick = onClick))
    }
}
