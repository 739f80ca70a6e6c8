/*
 * Animates the bottom pager to a page, suspending until the scroll animation ends.
 */
package com.seldetix.app.feature.search

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scrollBottomPager(bottomPager: PagerState, page: Int) = bottomPager.animateScrollToPage(page)
