/*
 * Shows a daily sign-in page with points, balance, a seven-day streak row and a sign-in button.
 * SignInScreen holds all state in remembered Compose holders, fills them through load on first
 * composition and passes them to SignInContent for drawing. A tap launches signIn, which posts the
 * sign-in, stores the reward text and then calls load again so the streak and date refresh. A
 * non-empty reward text opens the success dialog.
 */
package com.seldetix.app.feature.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

import java.time.LocalDate

@Composable
fun SignInScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val points = remember { mutableIntStateOf(0) }
    val balance = remember { mutableDoubleStateOf(0.0) }
    val continuousDays = remember { mutableIntStateOf(0) }
    val lastSignDate = remember { mutableStateOf("") }
    val signing = remember { mutableStateOf(false) }
    val rewardText = remember { mutableStateOf("") }
    // This is the device's local date in ISO yyyy-MM-dd form. signedToday holds only if
    // last_sign_date matches it exactly as a string.
    val today = LocalDate.now().toString()
    // It also picks the nextDay formula. With 9 continuous days, signed today gives (8 % 7) + 1 =
    // 2, while unsigned gives (9 % 7) + 1 = 3. With 7 days signed the result is 7, and the next
    // unsigned day wraps to 1.
    val signedToday = lastSignDate.value == today
    // Position (1..7) in the weekly sign-in cycle: today's day if already signed, otherwise the upcoming one
    val nextDay = if (signedToday) ((continuousDays.intValue - 1).coerceAtLeast(0) % 7) + 1 else ((continuousDays.intValue % 7) + 1)

    // Keyed on Unit, so the account loads once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        load(app, points, balance, continuousDays, lastSignDate)
    }

    PageScaffold(title = tr("activity_points"), onBack = { nav.popBackStack() }) {
        SignInContent(points, balance, continuousDays, nextDay, signedToday, signing, rewardText) {
            // The call runs in the composition's scope, and signedToday is the value captured at
            // this recomposition.
            scope.launch { signIn(signedToday, app, signing, rewardText, points, balance, continuousDays, lastSignDate) }
        }
    }
    // The dialog follows rewardText alone: signIn sets it and both dismiss paths clear it, so an
    // empty reward_desc shows no dialog.
    if (rewardText.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { rewardText.value = "" },
            confirmButton = { TextButton(onClick = { rewardText.value = "" }) { Text(tt("confirm")) } },
            title = { Text(tt("activity_sign_success")) },
            text = { Text(rewardText.value) },
        )
    }
}

private suspend fun load(
    app: App,
    points: MutableIntState,
    balance: MutableDoubleState,
    continuousDays: MutableIntState,
    lastSignDate: MutableState<String>,
) {
    // Any failure, including a response that is not a JsonObject, is swallowed. The fields keep
    // their earlier values, which are zeros and an empty date on first load.
    runCatching {
        val account = call { app.net.api.activityAccount() } as JsonObject
        points.intValue = account.i("points")
        balance.doubleValue = account.d("balance")
        continuousDays.intValue = account.i("continuous_days")
        lastSignDate.value = account.s("last_sign_date")
    }
}

private suspend fun signIn(
    signedToday: Boolean,
    app: App,
    signing: MutableState<Boolean>,
    rewardText: MutableState<String>,
    points: MutableIntState,
    balance: MutableDoubleState,
    continuousDays: MutableIntState,
    lastSignDate: MutableState<String>,
) {
    // This check backs up the button's enabled flag: a launch while a request is in flight returns
    // at once.
    if (signing.value) return
    if (signedToday) {
        app.toast(tt("activity_signed_today"))
        return
    }
    // Setting this first disables the button and shows the loading label. It is cleared after the
    // try/catch on success and failure alike.
    signing.value = true
    try {
        val result = call { app.net.api.activitySignIn() } as JsonObject
        rewardText.value = result.s("reward_desc")
        // Reloading fetches the new last_sign_date, which flips signedToday and marks nextDay as
        // done. If the reload fails, the old values stay.
        load(app, points, balance, continuousDays, lastSignDate)
    } catch (e: Exception) {
        // Uses the exception's own message when it has one, otherwise op_failed. rewardText is
        // left unchanged, so no dialog opens.
        app.toast(e.message ?: tt("op_failed"))
    }
    signing.value = false
}

/** 积分/余额卡、7 天签到进度与签到按钮；奖励弹窗由 SignInScreen 负责。 */
@Composable
private fun SignInContent(
    points: MutableIntState,
    balance: MutableDoubleState,
    continuousDays: MutableIntState,
    nextDay: Int,
    signedToday: Boolean,
    signing: MutableState<Boolean>,
    rewardText: MutableState<String>,
    onSign: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(bgGray).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(brand).padding(vertical = 20.dp)) {
            // Each pair is a shown value and its label's translation key. The balance is formatted
            // to two decimals, so 3.5 becomes ¥3.50.
            for ((v, k) in listOf(points.intValue.toString() to "points", "¥%.2f".format(balance.doubleValue) to "balance")) {
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    NumText(v, Color.White, 22.sp, true); Text(tr(k), color = Color.White, fontSize = 12.sp)
                }
            }
        }
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(cardBg()).padding(16.dp)) {
            Text("${tr("activity_continuous")} ${continuousDays.intValue}", color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Days before nextDay are done; nextDay itself is done once signed today.
                for (d in 1..7) {
                    val done = d < nextDay || (d == nextDay && signedToday)
                    // Done days are filled brand with a tick, the pending nextDay is a faint brand
                    // circle, and later days are gray. With nextDay 3 unsigned, days 1–2 tick, 3
                    // is faint and 4–7 are gray.
                    Box(Modifier.size(36.dp).clip(CircleShape).background(if (done) brand else if (d == nextDay) brand.copy(alpha = 0.2f) else bgGray),
                        contentAlignment = Alignment.Center) { Text(if (done) "✓" else "$d", color = if (done) Color.White else textMain, fontSize = 13.sp) }
                }
            }
            Spacer(Modifier.height(18.dp))
            Button(onClick = onSign, enabled = !signedToday && !signing.value, modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = brand)) {
                // Already signed takes precedence over loading, which takes precedence over the
                // normal label.
                Text(tr(if (signedToday) "activity_signed_today" else if (signing.value) "loading" else "activity_sign_btn"))
            }
        }
    }
}
