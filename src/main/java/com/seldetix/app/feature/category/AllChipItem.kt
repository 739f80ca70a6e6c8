/*
 * Renders a lazy-list chip that counts as selected while childId holds 0 and, when tapped, sets
 * childId back to 0.
 */
package com.seldetix.app.feature.category

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.seldetix.app.core.i18n.tr

private class AllChipItem(private val childId: MutableIntState) {
    @Composable operator fun LazyItemScope.invoke() {
        SortChip(tr("all"), childId.intValue == 0, { childId.intValue = 0 })
    }
}
