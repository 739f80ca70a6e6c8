/*
 * Runs a pull-to-refresh: it sets refreshing to true, waits for viewModel.refresh(), then sets
 * refreshing back to false.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableState

/** 下拉刷新：重新拉取商品详情。 */
class GoodsDetailRefresher(
    private val refreshing: MutableState<Boolean>,
    private val viewModel: GoodsDetailViewModel,
) {
    suspend operator fun invoke() {
        refreshing.value = true
        // Any Throwable from refresh is swallowed, so refreshing is reset whether or not the
        // refresh succeeds.
        try {
            viewModel.refresh()
        } catch (e: Throwable) {
            // 刷新失败时忽略，只结束刷新状态
        }
        refreshing.value = false
    }
}
