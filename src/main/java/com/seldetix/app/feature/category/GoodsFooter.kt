/*
 * Renders the goods list's loading footer by passing the current loading and has-more flags to
 * LoadFooter, which recomposes when either state changes.
 */
package com.seldetix.app.feature.category

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.seldetix.app.core.ui.LoadFooter

class GoodsFooter(private val loadingState: MutableState<Boolean>, private val hasMoreState: MutableState<Boolean>) {
  @Composable operator fun invoke(scope: LazyItemScope) { LoadFooter(loadingState.value, hasMoreState.value) }
}
