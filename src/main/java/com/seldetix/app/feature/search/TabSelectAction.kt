/*
 * Click callback that makes its tab index the active one in the shared tab state.
 */
package com.seldetix.app.feature.search

import androidx.compose.runtime.MutableIntState

internal class TabSelectAction(
    private val index: Int,
    private val activeTabState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        activeTabState.intValue = index
    }
}
