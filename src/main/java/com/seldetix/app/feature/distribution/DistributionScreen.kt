/*
 * Shows a user's distribution earnings: the available, total and frozen commission, and the team
 * count, all read from one JSON object. On first composition and on each pull-to-refresh, load
 * fills that object, and a loader stands in until it arrives. The object's state holder, the
 * dialog's visibility holder and the busy flag are all passed as MutableState to withdraw. That
 * way a withdrawal started from the dialog can read and change the same state the screen draws
 * from.
 */
package com.seldetix.app.feature.distribution

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun DistributionScreen(nav: NavHostController) {
    val app = App.get()
    // The holder is kept beside the delegated var so it can be handed to withdraw, which a plain
    // delegated property cannot be.
    val infoS = remember { mutableStateOf<JsonObject?>(null) }; var info by infoS
    var refreshing by remember { mutableStateOf(false) }
    // Kept as a holder for the same reason, so withdraw can receive the dialog's visibility state.
    val withdrawShowS = remember { mutableStateOf(false) }; var withdrawShow by withdrawShowS
    val scope = rememberCoroutineScope()

    // Loads the distribution info; a failed request keeps the info shown and toasts its message.
    suspend fun load() {
        try {
            // A response that is not a JSON object sets info back to null, and the screen returns
            // to the loader.
            info = runCatching {
                // runCatching also catches CancellationException; getOrElse then skips the toast
                // and keeps the current info.
                call { app.net.api.distInfo(q()) }.takeIf { it.isJsonObject }?.asJsonObject
            }.getOrElse { if (it !is CancellationException) app.toast(it.message ?: tt("request_fail")); info }
        } catch (e: Exception) {
        }
    }

    // The Unit key runs the first load once per entry into composition, not again on
    // recomposition.
    LaunchedEffect(Unit) { load() }

    PageScaffold(title = tr("distribution"), onBack = { nav.popBackStack() }) {
        // Copying the delegated state into a local val lets the null check smart-cast it for the
        // body below.
        val data = info
        // Returning from the scaffold lambda keeps the refresh box and body out until the first
        // object arrives.
        if (data == null) { LoadingBox(); return@PageScaffold }

        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = {
                scope.launch {
                    // The flag drives the refresh indicator, so it is raised before load suspends
                    // and lowered only after it returns.
                    refreshing = true
                    load()
                    refreshing = false
                }
            },
        ) { DistributionBody(data, { withdrawShow = true }) }
    }

    if (withdrawShow) {
        // Because amount is remembered inside the if, it leaves composition when the dialog
        // closes, so each opening starts blank.
        var amount by remember { mutableStateOf("") }
        // The flag is only read here; it changes solely through the holder given to withdraw, and
        // it disables Confirm while true.
        val busyS = remember { mutableStateOf(false) }; val busy by busyS
        AlertDialog(
            onDismissRequest = { withdrawShow = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val v = amount.toDoubleOrNull()
                        if (v == null || v <= 0) { app.toast(tt("amount_error")) }
                        else scope.launch {
                            // Only a parsed, positive amount reaches this line. For example "abc"
                            // and "0" each toast the amount error, while "12.5" arrives here as
                            // 12.5.
                            withdraw(app, busyS, v, withdrawShowS, infoS)
                        }
                    },
                    enabled = !busy,
                ) { Text(tr("confirm")) }
            },
            dismissButton = { TextButton({ withdrawShow = false }) { Text(tr("cancel")) } },
            title = { Text(tr("withdraw")) },
            text = {
                Column {
                    // Uses the live info rather than the body's copy, so it shows an empty figure
                    // after the sign if info is null.
                    Text(
                        tr("withdraw_tip") + " ¥${info?.s("commission_available") ?: ""}",
                        color = textSub, fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        placeholder = { Text(tr("amount")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                }
            },
        )
    }
}

@Composable
private fun DistributionBody(data: JsonObject, onWithdraw: () -> Unit) {
    // The scroll modifier gives the pull-to-refresh box a scrollable child, so the pull gesture
    // reaches it even when the content is short.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(brand).padding(16.dp)) {
            Text(tr("withdraw_tip"), color = Color.White, fontSize = 12.sp)
            PriceLike("¥" + data.s("commission_available"), 26)
            Spacer(Modifier.height(10.dp))
            // The label doubles as the button: the white pill is clipped before the click and
            // padding are applied, so the touch area matches the pill.
            Text(tr("withdraw"), Modifier.clip(RoundedCornerShape(16.dp)).background(Color.White).clickable(onClick = onWithdraw)
                .padding(horizontal = 18.dp, vertical = 6.dp), color = brand, fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        // Each card is given weight 1f, so the three share the row's width equally after the two
        // 10 dp gaps.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StatCard(tr("dist_commission_total"), "¥" + data.s("commission_total"), Modifier.weight(1f))
            StatCard(tr("dist_commission_frozen"), "¥" + data.s("commission_frozen"), Modifier.weight(1f))
            StatCard(tr("dist_team_count"), data.s("team_count"), Modifier.weight(1f))
        }
    }
}

/**
 * Converts the integer size to sp, so passing 26 gives a 26 sp bold white line on the brand panel.
 */
@Composable private fun PriceLike(text: String, size: Int) {
    Text(
        text = text, color = Color.White, fontSize = size.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a weight from the row applies before the clip,
    // background and padding.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(cardBg())
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = brand, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(label, color = textSub, fontSize = 11.sp)
    }
}
