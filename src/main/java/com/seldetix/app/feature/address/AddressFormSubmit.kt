/*
 * Submits the address form by packing the five field states into one request body and sending it
 * to the create or update endpoint, raising the saving flag around the request and reporting the
 * outcome as a toast.
 */
package com.seldetix.app.feature.address

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

// Creates a new address when there is no origin, otherwise updates the existing one by its id.
internal suspend fun submitAddressForm(
    origin: JsonObject?,
    app: App,
    onDismiss: () -> Unit,
    saving: MutableState<Boolean>,
    nameState: MutableState<String>,
    mobileState: MutableState<String>,
    regionState: MutableState<String>,
    regionUgState: MutableState<String>,
    detailState: MutableState<String>,
) {
    saving.value = true
    try {
        // The is_default field is always sent as 0, whatever the form holds.
        val b = body(
            "name" to nameState.value, "mobile" to mobileState.value,
            "region" to regionState.value, "region_ug" to regionUgState.value,
            "detail" to detailState.value, "is_default" to 0,
        )
        if (origin == null) {
            call { app.net.api.addressCreate(b) }
        } else {
            // The update body is the same fields plus the id read from origin.
            call { app.net.api.addressUpdate(b + ("id" to origin.i("id"))) }
        }
        app.toast(tt("submit_ok"))
        // Reached only when the call returns without throwing.
        onDismiss()
    } catch (e: Exception) {
        // Any exception becomes a toast, empty when it carries no message.
        app.toast(e.message ?: "")
    }
    // Runs after both success and a caught failure, clearing the flag.
    saving.value = false
}
