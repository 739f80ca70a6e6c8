/*
 * Shows one switch per type in NotifyPrefs.TYPES. Each switch stores its value locally and then
 * sends the full set of types to the server. An observable map mirrors the preferences for display
 * and is refilled from NotifyPrefs after every change.
 */
package com.seldetix.app.feature.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.notify.NotifyPrefs
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import kotlinx.coroutines.launch

/** 通知开关：每类一个开关，存 NotifyPrefs，并以 <type>_on 键同步到服务端（order 恒开）。 */
@Composable
fun NotificationSettingScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val on = remember { mutableStateMapOf<String, Boolean>() }
    // Refreshes the map from the stored preferences; every switch reads from the map, not from
    // NotifyPrefs directly.
    fun read() = NotifyPrefs.TYPES.forEach { on[it] = NotifyPrefs.enabled(app, it) }
    // The local values are shown at once, then read again after syncNotifySettings so that any
    // stored values it changed are displayed.
    LaunchedEffect(Unit) { read(); app.syncNotifySettings(); read() }
    val icons = mapOf("system" to "📢", "promotion" to "🎁", "order" to "📦", "chat" to "💬", "update" to "🔄")
    PageScaffold(tr("notify_settings"), onBack = { nav.popBackStack() }) {
        Column(
            Modifier.fillMaxSize().background(bgGray).verticalScroll(rememberScrollState()).padding(12.dp, 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Types not yet in the map are shown as on, and types without an icon get a bell.
            for (t in NotifyPrefs.TYPES) SwitchRow(icons[t] ?: "🔔", tr("notify_$t"), on[t] ?: true) { v ->
                NotifyPrefs.setEnabled(app, t, v); read()
                scope.launch {
                    // Each toggle sends every type as "<type>_on", for example {system_on: true,
                    // promotion_on: false, ...}; a failed save shows a toast, but the local value
                    // stays as set.
                    runCatching { call { app.net.api.notifSettingSave(NotifyPrefs.TYPES.associate { "${it}_on" to NotifyPrefs.enabled(app, it) }) } }
                        .onFailure { app.toast(it.message ?: "") }
                }
            }
        }
    }
}
