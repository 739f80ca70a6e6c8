/*
 * Draws one tab of the home category strip, taking its title from items by index. A tab is
 * selected when pageState holds its index. A tap only animates pagerState, so the highlight moves
 * only once pageState is updated to match.
 */
package com.seldetix.app.feature.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.seldetix.app.core.ui.brand

private class HomeCategoryItem(
    private val items: List<String>,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val pageState: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val title = items[index]
        // With pageState.intValue at 2, only the tab at index 2 is highlighted; any other tab, and
        // every tab when the value is out of range, stays plain.
        val selected = pageState.intValue == index
        // animateScrollToPage is a suspend call, so the click handler launches it in scope rather
        // than calling it directly.
        Column(
            Modifier
                .clickable { scope.launch { pagerState.animateScrollToPage(index) } }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Titles stay on one line capped at 120 dp and end in an ellipsis; the selected one is
            // bold and uses brand.
            Text(title,
                color = if (selected) brand else Color(0xFF666666),
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 120.dp))
            Spacer(Modifier.height(3.dp))
            // The bar is always laid out and only turns transparent when unselected, so every tab
            // keeps the same height.
            Box(Modifier.width(18.dp).height(3.dp).clip(
                RoundedCornerShape(2.dp)
            ).background(if (selected) brand else Color.Transparent))
        }
    }
}
