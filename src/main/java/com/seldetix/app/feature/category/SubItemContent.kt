/*
 * Draws the child-category chip for one lazy-list index, labelled via langStore.name from both
 * name fields and selected when childId equals ch.i("id").
 */
package com.seldetix.app.feature.category

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

private class SubItemContent(
    private val items: List<Any>,
    private val langStore: LangStore,
    private val childId: MutableIntState,
) {
    @Composable operator fun LazyItemScope.invoke(index: Int) {
        val ch = items[index] as JsonObject
        // The click handler is remembered per childId and ch, so it is rebuilt only when either of
        // them changes.
        SortChip(
            langStore.name(ch.s("name_zh"), ch.s("name_ug")),
            childId.intValue == ch.i("id"),
            remember(childId, ch) { SelectChildClick(ch, childId) },
        )
    }
}
