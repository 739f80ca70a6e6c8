/*
 * Removes a favorite remotely, then drops every list entry with its fav_id; any exception shows a
 * toast.
 */
package com.seldetix.app.feature.favorite

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal suspend fun removeFavoriteItem(app: App, f: JsonObject, list: MutableState<List<JsonObject>>) {
    try {
        call { removeFavorite(app, f) }
        // This runs only when the call returns, so a failure leaves the list unchanged.
        list.value = list.value.filter { it.i("fav_id") != f.i("fav_id") }
    } catch (e: Exception) {
        app.toast(e.message ?: "")
    }
}
