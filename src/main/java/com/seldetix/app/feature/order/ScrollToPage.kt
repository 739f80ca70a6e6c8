/*
 * Animates the pager to page i and suspends until the scroll finishes.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, i: Int) = pagerState.animateScrollToPage(i)
