/*
 * Renders the withdrawal request card as one item of a lazy list: an amount field with a shortcut
 * that fills in the whole balance, three bank detail fields, a submit button and a fee hint. The
 * class keeps no values of its own; every field reads and writes a state holder handed in by the
 * caller, so edits show up wherever those holders are read. Pressing submit starts withdrawSubmit
 * in the caller's coroutine scope and passes it the same holders.
 */
package com.seldetix.app.feature.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each constructor parameter is a shared state holder or a dependency, and the instance only
 * forwards them. loading, frozenBalance, pendingCount and records are never read or written in
 * this composable; they exist here only to be passed on to withdrawSubmit.
 */
internal class WithdrawItemContent(
    private val scope: CoroutineScope,
    private val app: App,
    private val amount: MutableState<String>,
    private val minAmount: MutableDoubleState,
    private val balance: MutableDoubleState,
    private val bankName: MutableState<String>,
    private val bankAccount: MutableState<String>,
    private val bankHolder: MutableState<String>,
    private val submitting: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val frozenBalance: MutableDoubleState,
    private val pendingCount: MutableIntState,
    private val records: MutableState<List<JsonObject>>,
) {
    /**
     * Declared as an operator extension on LazyItemScope, so code that already has a LazyItemScope
     * receiver can draw the card by calling the instance like a function. Because the body reads
     * state values, it recomposes whenever any of those holders changes.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(20.dp),
        ) {
            Column {
                Text(tr("wd_apply"), color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(14.dp))

                // Amount field
                Text(tr("wd_amount"), color = textSub, fontSize = 13.sp)
                // The filter keeps only digits and '.', so a paste such as "12,3a.5" is stored as
                // "123.5". The placeholder shows the current minimum, for example "≥ 100.0" when
                // minAmount is 100.0, and it updates whenever minAmount changes.
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it.filter { c -> c.isDigit() || c == '.' } },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    placeholder = { Text("≥ ${minAmount.doubleValue}") },
                    leadingIcon = { Text("¥") },
                    singleLine = true,
                )
                Row(
                    Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The shortcut overwrites whatever was typed with the balance rounded to two
                    // decimals, so a balance of 1234.5 becomes "1234.50". The amount filter is not
                    // applied to this value.
                    Text(
                        tr("wd_all"),
                        // Tapping "all" fills in the full balance.
                        modifier = Modifier.clickable { amount.value = "%.2f".format(balance.doubleValue) },
                        color = brand,
                        fontSize = 12.sp,
                    )
                }

                Spacer(Modifier.height(10.dp))

                // Bank name
                Text(tr("wd_bank_name"), color = textSub, fontSize = 13.sp)
                // The bank name placeholder is a fixed literal and does not go through tr, so it
                // stays the same in every language.
                OutlinedTextField(
                    value = bankName.value,
                    onValueChange = { bankName.value = it },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    placeholder = { Text("支付宝") },
                    singleLine = true,
                )
                Spacer(Modifier.height(10.dp))

                // Bank account
                Text(tr("wd_bank_account"), color = textSub, fontSize = 13.sp)
                OutlinedTextField(
                    value = bankAccount.value,
                    onValueChange = { bankAccount.value = it },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    placeholder = { Text(tr("wd_bank_account")) },
                    singleLine = true,
                )
                Spacer(Modifier.height(10.dp))

                // Account holder name — required
                Text(tr("wd_bank_holder"), color = textSub, fontSize = 13.sp)
                OutlinedTextField(
                    value = bankHolder.value,
                    onValueChange = { bankHolder.value = it },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    placeholder = { Text(tr("wd_bank_holder")) },
                    singleLine = true,
                )
                Spacer(Modifier.height(16.dp))

                // Submit button
                val canSubmit = !submitting.value &&
                    amount.value.isNotBlank() &&
                    bankAccount.value.isNotBlank() &&
                    bankHolder.value.isNotBlank()
                // canSubmit is worked out again on every recomposition from current state. The
                // bank name is deliberately left out, so an empty bank name can still be
                // submitted. An empty amount, account or holder disables the button, and so does
                // submitting being true, which is why the label can show "loading" only while the
                // button is disabled.
                Button(
                    onClick = {
                        scope.launch {
                            // The work runs in the scope the caller supplies rather than in one
                            // tied to this list item, so scrolling the item away does not by
                            // itself cancel a submission already under way.
                            withdrawSubmit(
                                app, submitting, amount, minAmount, balance,
                                bankAccount, bankHolder, bankName, loading,
                                frozenBalance, pendingCount, records,
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = canSubmit,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = brand,
                    ),
                ) { Text(tr(if (submitting.value) "loading" else "wd_apply")) }

                // The fee hint is always shown under the button, whatever the form currently
                // holds.
                Text(
                    tr("wd_fee_hint"),
                    color = textSub,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
    }
}
