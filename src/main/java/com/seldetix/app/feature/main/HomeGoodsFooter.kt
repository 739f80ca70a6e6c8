/*
 * Draws the list's trailing footer by handing the current loading and hasMore values to
 * LoadFooter; reading them here recomposes it when either changes.
 */
package com.seldetix.app.feature.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.seldetix.app.core.ui.LoadFooter

class HomeGoodsFooter(
    private val loading: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        LoadFooter(loading.value, hasMore.value)
    }
}
