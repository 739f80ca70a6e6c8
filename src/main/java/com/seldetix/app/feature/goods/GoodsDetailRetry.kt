/*
 * Wraps the shared retry view so that a tap launches viewModel.refresh in the scope the caller
 * passes in.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.Composable
import com.seldetix.app.core.ui.ErrorRetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 加载失败时的重试视图，点击后重新拉取详情 */
@Composable
fun GoodsDetailRetry(scope: CoroutineScope, viewModel: GoodsDetailViewModel) {
    ErrorRetry({ scope.launch { viewModel.refresh() } })
}
