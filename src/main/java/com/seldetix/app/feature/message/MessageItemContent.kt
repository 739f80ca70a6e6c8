/*
 * Renders one message row of a lazy list: the instance is called with an item index, looks up that
 * message, and hands it to SubRow together with a remembered MarkReadAction built from the shared
 * lists and unreads maps.
 */
package com.seldetix.app.feature.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class MessageItemContent(
    private val items: List<JsonObject>,
    private val g: GroupDef,
    private val scope: CoroutineScope,
    private val app: App,
    private val lists: SnapshotStateMap<String, MutableList<JsonObject>>,
    private val unreads: SnapshotStateMap<String, Int>,
) {
    @Composable
    operator fun invoke(lazyScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val m = items[index]
        // Recompositions reuse the same action until scope, app, g or m changes.
        val mark = remember(scope, app, g, m) { MarkReadAction(g, m, scope, lists, app, unreads) }
        SubRow(g, m, mark)
    }
}
