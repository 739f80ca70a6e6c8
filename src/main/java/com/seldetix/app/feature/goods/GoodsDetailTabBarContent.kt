/*
 * Draws the goods detail page's top tab bar: a centered row of four tabs on a card-colored
 * surface. The shared curTopTab state is read to decide which tab is highlighted. On a tap, that
 * state is written and the scroll is started through the supplied scope, listState and density.
 * scrollToSection does the scroll.
 */
package com.seldetix.app.feature.goods

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.cardBg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── Tab bar with centered tabs ──
class GoodsDetailTabBarContent(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val density: Density,
    private val curTopTab: MutableState<String>,
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called where such a
     * scope is the receiver, such as inside an AnimatedVisibility content block.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
                        // The 0.5 dp shadow elevation draws a faint edge between the bar and the
                        // content beneath it.
                        Surface(
                            color = cardBg(),
                            shadowElevation = 0.5f.dp
                        ) {
                            // The fixed 40 dp height and Arrangement.Center keep the four tabs
                            // grouped in the middle instead of spread across the width.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(40.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // These keys are the values stored in curTopTab and passed to
                                // scrollToSection; list order is the left-to-right display order.
                                for ((tab, label) in listOf(
                                    "goods" to tr("tab_goods"),
                                    "review" to tr("tab_review"),
                                    "detail" to tr("tab_detail"),
                                    "recommend" to tr("tab_recommend")
                                )) {
                                    // Reading curTopTab.value during composition means any write
                                    // to it recomposes the row and moves the highlight. For
                                    // example, if the value is "review", only the second tab is
                                    // bold JdRed.
                                    val selected = curTopTab.value == tab
                                    // Padding comes before clickable, so the 28 dp side padding
                                    // lies outside the tap target. Only the label and indicator
                                    // area responds to taps.
                                    Column(
                                        modifier = Modifier
                                            .padding(horizontal = 28.dp)
                                            .clickable {
                                                // The state is set before the scroll starts, so the
                                                // highlight moves at once instead of waiting for the
                                                // scroll to finish.
                                                curTopTab.value = tab
                                                // The click lambda is not a coroutine, so
                                                // scrollToSection runs inside a coroutine launched
                                                // on the caller-owned scope.
                                                scope.launch {
                                                    scrollToSection(tab, listState, density)
                                                }
                                            },
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // Unselected labels use normal weight in
                                        // Color(0xFF333333), and the selected label uses bold
                                        // JdRed.
                                        Text(
                                            label,
                                            fontSize = 14.sp,
                                            color = if (selected) JdRed else Color(0xFF333333),
                                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                                        )
                                        Spacer(modifier = Modifier.height(2.dp))
                                        // The 20 by 2 dp indicator is transparent when the tab is
                                        // not selected. Every tab keeps the same height, so labels
                                        // do not shift when the selection changes.
                                        Box(
                                            modifier = Modifier
                                                .width(20.dp)
                                                .height(2.dp)
                                                .background(
                                                    if (selected) JdRed
                                                    else Color.Transparent
                                                )
                                        )
                                    }
                                }
                            }
                        }
    }
}
