package com.seldetix.app.feature.settings

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.call
import com.google.gson.JsonElement
import kotlinx.coroutines.CancellationException

internal suspend fun changePassword(
    app: App,
    oldPwd: MutableState<String>,
    newPwd: MutableState<String>
): ApiResponse<JsonElement> =
    app.net.api.userPassword(
        mapOf(
            "old_password" to oldPwd.value,
            "new_password" to newPwd.value,
            "lang" to app.session.lang
        )
    )

// Submits the change, clears the fields on success and always ends the saving state.
internal suspend fun submitPasswordChange(
    app: App,
    oldPwd: MutableState<String>,
    newPwd: MutableState<String>,
    saving: MutableState<Boolean>
) {
    // Any exception from the call is caught and shown as a toast, save a cancellation, which ends
    // the coroutine; the fields are cleared only on success, so a failed attempt keeps the typed input.
    runCatching { call { changePassword(app, oldPwd, newPwd) } }
        .onSuccess {
        app.toast(tt("pwd_changed"))
        oldPwd.value = ""
        newPwd.value = ""
    }.onFailure { if (it is CancellationException) throw it; app.toast(it.message ?: tt("network_error")) }
    // This runs after either outcome, so the saving state never stays set while the screen shows
    // (a cancellation comes only when the screen, and its saving state, goes).
    saving.value = false
}
