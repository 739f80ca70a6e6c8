/*
 * Collects login codes from a flow and turns each non-empty one into a session: it posts the code
 * through wxAppLogin, saves the returned token, refreshes badges and profile, then opens main,
 * holding the loading flag true meanwhile.
 */
package com.seldetix.app.feature.auth

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.s
import kotlinx.coroutines.flow.FlowCollector

class LoginCollector(
    private val app: App,
    private val nav: NavHostController,
    private val loading: MutableState<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val code = value
        // An empty code never reaches the network and leaves loading untouched.
        if (code.isEmpty()) { app.toast(tt("wx_login_fail")); return }
        loading.value = true
        try {
            val resp = call { app.net.api.wxAppLogin(body("code" to code)) }
            val token = resp.s("token")
            // A missing token is thrown so the catch below toasts it and navigation is skipped.
            if (token.isEmpty()) throw Exception(tt("request_fail"))
            app.session.saveToken(token)
            app.refreshBadges()
            app.loadProfile()
            // popUpTo(0) clears the back stack beneath main.
            nav.navigate("main") { popUpTo(0) }
        } catch (e: Exception) {
            app.toast(e.message ?: "")
        }
        loading.value = false
    }
}
