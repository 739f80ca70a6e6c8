/*
 * Shows the list's end-of-list footer by reading the shared loading and has-more states and
 * passing their values to LoadFooter.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.seldetix.app.core.ui.LoadFooter

@Composable
internal fun LazyItemScope.GoodsListFooter(loading: MutableState<Boolean>, hasMore: MutableState<Boolean>) {
    LoadFooter(loading.value, hasMore.value)
}
