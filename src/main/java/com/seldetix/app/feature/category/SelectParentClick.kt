/*
 * Click handler that stores c.i("id") in parentId and resets childId to 0, so switching parent
 * reselects the all chip.
 */
package com.seldetix.app.feature.category

import androidx.compose.runtime.MutableIntState
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal class SelectParentClick(
    private val c: JsonObject,
    private val parentId: MutableIntState,
    private val childId: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        parentId.intValue = c.i("id"); childId.intValue = 0
    }
}
