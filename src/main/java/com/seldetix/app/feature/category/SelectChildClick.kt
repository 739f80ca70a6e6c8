/*
 * Click handler that writes the result of ch.i("id") into the shared childId state, selecting that
 * child chip.
 */
package com.seldetix.app.feature.category

import androidx.compose.runtime.MutableIntState
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal class SelectChildClick(
    private val ch: JsonObject,
    private val childId: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        childId.intValue = ch.i("id")
    }
}
