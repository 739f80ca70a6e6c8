/*
 * Submits the mobile and password held in Compose state to register or login, chosen by isRegister
 * when invoked, and on a token reply saves it, refreshes badges and profile, confirms with a toast
 * and opens main. The loading flag brackets the request, and failures, including a missing token,
 * surface as a toast.
 */
package com.seldetix.app.feature.auth

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call

class LoginSubmit(
    private val app: App,
    private val nav: NavHostController,
    private val loading: MutableState<Boolean>,
    private val isRegister: MutableState<Boolean>,
    private val mobile: MutableState<String>,
    private val password: MutableState<String>,
) {

    suspend operator fun invoke() {
        loading.value = true

        try {
            val resp =
                if (isRegister.value) {
                    call {
                        app.net.api.register(
                            body(
                                "mobile" to mobile.value,
                                "password" to password.value,
                            )
                        )
                    }
                } else {
                    call {
                        app.net.api.login(
                            body(
                                "mobile" to mobile.value,
                                "password" to password.value,
                            )
                        )
                    }
                }

            // Yields a token only when the reply is a JSON object whose token field is a
            // primitive; any other shape, or a thrown cast, ends as an empty string.
            val token = runCatching {
                resp.asJsonObject.get("token")?.takeIf {
                    it.isJsonPrimitive
                }?.asString
            }.getOrNull().orEmpty()
            if (token.isEmpty()) throw Exception(tt("request_fail"))

            app.session.saveToken(token)

            app.refreshBadges()
            app.loadProfile()
            app.toast(tt("submit_ok"))

            nav.navigate("main") {
                popUpTo(0)
            }

        } catch (e: Exception) {
            app.toast(e.message ?: "error")
        }

        // Reached after success and after any caught exception, so loading is cleared either way.
        loading.value = false
    }
}
