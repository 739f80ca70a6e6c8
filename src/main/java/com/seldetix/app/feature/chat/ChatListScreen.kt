/*
 * Shows a pull-to-refresh list of chat sessions fetched from the network. The list loads on first
 * composition, then every 15 seconds, and again on each pull. The polling effect and the refresh
 * callback both call the local load function, which writes the remembered sessions and loading
 * state that ChatListContent renders.
 */
package com.seldetix.app.feature.chat

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.localLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.util.getObjs
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(nav: NavHostController) {
    val app = App.get()
    val langStore = localLang.current
    var sessions by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Any exception from the request or from parsing is swallowed, so the previous list stays on
    // screen; loading is cleared either way, so a failed first load shows an empty list rather
    // than a spinner.
    suspend fun load() {
        try {
            val r = call { app.net.api.chatSessions(q()) }
            sessions = r.getObjs()
        } catch (e: Exception) {
        }
        loading = false
    }

    // Initial load, then poll the session list every 15 seconds
    LaunchedEffect(Unit) {
        load()
        while (true) {
            // Keyed on Unit, this loop starts once when the screen enters composition and is
            // cancelled here when it leaves.
            delay(15_000)
            runCatching { load() }
        }
    }

    PageScaffold(title = tr("service"), onBack = { nav.popBackStack() }) {
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = {
                scope.launch {
                    // Clearing refreshing after load returns stops the indicator whether or not
                    // the request succeeded.
                    refreshing = true
                    runCatching { load() }
                    refreshing = false
                }
            },
        ) {
            ChatListContent(nav = nav, langStore = langStore, sessions = sessions, loading = loading)
        }
    }
}
