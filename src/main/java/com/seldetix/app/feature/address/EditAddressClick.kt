/*
 * Click handler that puts its address into the shared editing state and then raises the shared
 * flag that shows the form.
 */
package com.seldetix.app.feature.address

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class EditAddressClick(
    val address: JsonObject,
    private val editing: MutableState<JsonObject?>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editing.value = address; showForm.value = true
    }
}
