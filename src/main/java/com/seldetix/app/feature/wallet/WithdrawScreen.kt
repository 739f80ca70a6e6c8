/*
 * Builds a wallet withdrawal page in Compose and keeps all of its data in remembered state
 * holders. On first composition, load fetches the balance summary and the first 20 withdrawal
 * records and writes them into those holders, and the lazy list reads them from there.
 * withdrawSubmit takes the same kinds of holders. It checks the typed amount and bank fields,
 * sends the application, clears the form on success and calls load again so the card and the
 * records refresh.
 */
package com.seldetix.app.feature.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.i
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.fmtTime
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * Withdraw screen: balance summary, withdrawal form and the latest withdrawal records.
 */
@Composable
fun WithdrawScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    // load and withdrawSubmit write these holders through their parameters, so any change made
    // there recomposes the list below.
    val balance = remember { mutableDoubleStateOf(0.0) }
    val frozenBalance = remember { mutableDoubleStateOf(0.0) }
    // Stays 10.0 until the server supplies a positive minimum.
    val minAmount = remember { mutableDoubleStateOf(10.0) }
    val pendingCount = remember { mutableIntStateOf(0) }
    val records = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }

    // Form input is kept as raw strings, and the amount is parsed only when withdrawSubmit runs.
    val amount = remember { mutableStateOf("") }
    val bankName = remember { mutableStateOf("") }
    val bankAccount = remember { mutableStateOf("") }
    val bankHolder = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }

    // Keyed on Unit, so it loads once when the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) {
        load(loading, app, balance, frozenBalance, minAmount, pendingCount, records)
    }

    PageScaffold(title = tr("wd_title"), onBack = { nav.popBackStack() }) {
        Box(Modifier.fillMaxSize().background(bgGray), contentAlignment = Alignment.TopStart) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item { BalanceCard(balance.doubleValue, frozenBalance.doubleValue, pendingCount.intValue) }
                item {
                    // The form item receives the coroutine scope and the mutable holders
                    // themselves, including the loaded balance and records, rather than read-only
                    // values.
                    with(WithdrawItemContent(
                        scope, app, amount, minAmount, balance, bankName, bankAccount, bankHolder,
                        submitting, loading, frozenBalance, pendingCount, records
                    )) { invoke() }
                }
                item { WithdrawTips() }
                // Requiring loading to be false keeps the empty placeholder hidden while a fetch
                // is still running.
                if (records.value.isEmpty() && !loading.value) item { EmptyRecords() }
                items(records.value) { record -> RecordRow(record) }
                item { WithdrawFooter() }
            }
        }
    }
}

/**
 * Fills the holders from two requests in separate runCatching blocks, so a failure in the summary
 * request does not stop the record list from loading, and loading is cleared either way. A failure
 * is dropped silently and leaves the earlier values in place, along with any fields already set
 * before the failure.
 */
private suspend fun load(
    loading: MutableState<Boolean>,
    app: App,
    balance: MutableDoubleState,
    frozenBalance: MutableDoubleState,
    minAmount: MutableDoubleState,
    pendingCount: MutableIntState,
    records: MutableState<List<JsonObject>>
) {
    loading.value = true
    runCatching {
        // The cast throws if the response is not a JsonObject, and runCatching then skips the rest
        // of this block.
        val r = call { app.net.api.withdrawInfo() } as JsonObject
        balance.doubleValue = r.d("balance")
        frozenBalance.doubleValue = r.d("frozen_balance")
        // A zero or negative minimum from the server falls back to 10.0, which keeps the minimum
        // check in withdrawSubmit meaningful.
        minAmount.doubleValue = r.d("min_amount").let { if (it <= 0) 10.0 else it }
        pendingCount.intValue = r.i("pending_count")
    }
    runCatching {
        val page = call { app.net.api.withdrawList(q("page" to "1", "limit" to "20")) } as JsonObject
        // The list may sit under "data" or at the top level of the response
        val dataObj = page.getAsJsonObject("data")
        val list = when {
            dataObj != null && dataObj.has("list") -> dataObj.getAsJsonArray("list")
            page.has("list") -> page.getAsJsonArray("list")
            else -> null
        }
        // Records are replaced only when a list was found, otherwise the previous list stays. An
        // element that is not an object makes the cast throw, which also leaves the previous
        // records unchanged.
        if (list != null) records.value = (0 until list.size()).map { list[it] as JsonObject }
    }
    loading.value = false
}

/**
 * Checks run in order: a submission already running, the minimum, the balance, then the account
 * and holder fields. The first failure stops with a toast. For example, an amount of "abc" parses
 * to 0.0, which is below a minimum of 10.0, so it is rejected before any request is sent.
 */
internal suspend fun withdrawSubmit(
    app: App,
    submitting: MutableState<Boolean>,
    amount: MutableState<String>,
    minAmount: MutableDoubleState,
    balance: MutableDoubleState,
    bankAccount: MutableState<String>,
    bankHolder: MutableState<String>,
    bankName: MutableState<String>,
    loading: MutableState<Boolean>,
    frozenBalance: MutableDoubleState,
    pendingCount: MutableIntState,
    records: MutableState<List<JsonObject>>
) {
    if (submitting.value) return
    val amt = amount.value.toDoubleOrNull() ?: 0.0
    if (amt < minAmount.doubleValue) {
        // Double.toString fills the placeholder, so a minimum of 10.0 reads "10.0" in the message.
        app.toast(tt("wd_min_amount_error").replace("{n}", minAmount.doubleValue.toString())); return
    }
    if (amt > balance.doubleValue) { app.toast(tt("wd_balance_not_enough")); return }
    // The bank name may be blank, and a fixed default name is sent in its place.
    if (bankAccount.value.isBlank() || bankHolder.value.isBlank()) {
        app.toast(tt("wd_fill_bank_info")); return
    }
    submitting.value = true
    try {
        call {
            app.net.api.withdrawApply(
                body(
                    "amount" to amt,
                    "bank_name" to bankName.value.ifBlank { "支付宝" },
                    "bank_account" to bankAccount.value,
                    "bank_holder" to bankHolder.value
                )
            )
        }
        app.toast(tt("wd_apply_success"))
        // Fields are cleared only on success, so after a failure the typed input remains for
        // another attempt. load then sets loading while it refetches.
        amount.value = ""; bankName.value = ""; bankAccount.value = ""; bankHolder.value = ""
        load(loading, app, balance, frozenBalance, minAmount, pendingCount, records)
    } catch (e: Exception) {
        // Shows the exception's message when it has one, otherwise the translated failure text.
        app.toast(e.message ?: tt("wd_apply_fail"))
    }
    // Reached after both success and a caught exception, so the guard at the top is released
    // either way.
    submitting.value = false
}

@Composable
private fun BalanceCard(balance: Double, frozen: Double, pending: Int) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(brand).padding(20.dp)) {
        Text(tr("balance"), color = Color.White, fontSize = 13.sp)
        // Formatted to two decimals, so a balance of 1234.5 shows as ¥1234.50.
        NumText("¥%.2f".format(balance), Color.White, 28.sp, true)
        Text("${tr("wd_frozen")} ¥${"%.2f".format(frozen)}  ${tr("wd_pending")} $pending", color = Color.White, fontSize = 12.sp)
    }
}

@Composable
private fun WithdrawTips() = Text(tr("wd_tips"), color = textSub, fontSize = 12.sp)

@Composable
private fun EmptyRecords() = EmptyBox(tr("no_data"), Modifier.fillMaxWidth().height(120.dp))

@Composable
private fun RecordRow(record: JsonObject) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            NumText("¥" + record.s("amount"), textMain, 15.sp, true)
            Text(record.s("bank_name") + "  " + fmtTime(record.l("created_at")), color = textSub, fontSize = 12.sp)
        }
        // The label key is wd_status_ followed by the record's status number, so each status needs
        // its own translation key, such as wd_status_2 for a status of 2.
        Text(tr("wd_status_" + record.i("status")), color = brand, fontSize = 13.sp)
    }
}

/**
 * Adds 24dp of space after the last list item.
 */
@Composable
private fun WithdrawFooter() = Spacer(Modifier.height(24.dp))
