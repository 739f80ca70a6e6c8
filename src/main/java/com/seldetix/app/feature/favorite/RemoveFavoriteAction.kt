/*
 * Click handler that launches removeFavoriteItem in the given scope, so invoke returns at once
 * while the removal runs.
 */
package com.seldetix.app.feature.favorite

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveFavoriteAction(
    private val scope: CoroutineScope,
    private val app:   App,
    private val f:     JsonObject,
    private val list:  MutableState<List<JsonObject>>,
) : () -> Unit {
    override fun invoke() { scope.launch { removeFavoriteItem(app, f, list) } }
}
