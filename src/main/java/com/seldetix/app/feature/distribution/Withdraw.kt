/*
 * Sends a withdrawal of the given amount, then reloads distribution info into the shared state,
 * keeping busy set meanwhile and reporting success or any error as a toast.
 */
package com.seldetix.app.feature.distribution

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.google.gson.JsonObject

internal suspend fun withdraw(
    app: App,
    busy: MutableState<Boolean>,
    v: Double,
    withdrawShow: MutableState<Boolean>,
    info: MutableState<JsonObject?>,
) {
    busy.value = true
    try {
        call { app.net.api.distWithdraw(body("amount" to v)) }
        app.toast(tt("submit_ok"))
        withdrawShow.value = false
        // Runs only after the withdrawal succeeds and the dialog has been closed.
        val j = call { app.net.api.distInfo(q()) }
        // A response that isn't a JSON object sets info to null.
        info.value = j.takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        app.toast(e.message ?: "")
    }
    busy.value = false
}
