/*
 * Builds a Compose screen for reviewing one goods item of an order: the user picks a star rating
 * from 1 to 5, types text, and submits. Three remembered state values drive it: the stars and the
 * label below them read rating, the text field writes content, and submitting controls the button.
 * On a tap, the button checks the text, then launches a coroutine that sends the review through
 * call and submitReview. It shows a toast with the result and leaves the screen only on success.
 */
package com.seldetix.app.feature.review

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.seldetix.app.feature.order.submitReview
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import kotlinx.coroutines.launch

@Composable
fun ReviewCreateScreen(nav: NavHostController, orderId: Int, goodsId: Int) {
    val app = App.get()
    val scope = rememberCoroutineScope()

    // The rating starts at 5, so a user who never taps a star submits 5 and sees the top label.
    var rating by remember { mutableIntStateOf(5) }
    var content by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }

    PageScaffold(title = "发表评价", onBack = { nav.popBackStack() }) {
        Column(Modifier.fillMaxSize().background(bgGray).padding(16.dp).verticalScroll(rememberScrollState())) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(cardBg())
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                Text(tr("review_rate_hint"), fontSize = 14.sp, color = textMain)
            }

            Spacer(Modifier.height(16.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(cardBg())
                    .padding(20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A star is filled when its index is at most rating. For example, rating 3 colours
                // stars 1 to 3 amber and stars 4 and 5 grey. Tapping star i sets rating to i, so
                // the value stays within 1..5.
                for (i in 1..5) {
                    Text(
                        text = "★",
                        fontSize = 40.sp,
                        color = if (i <= rating) Color(0xFFFFB300) else Color(0xFFE0E0E0),
                        modifier = Modifier.clickable { rating = i }
                    )
                    // The spacer goes only between stars, which gives four gaps for five stars.
                    if (i < 5) Spacer(Modifier.width(8.dp))
                }
            }

            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                // The else branch covers 5, the only remaining value that the star taps can
                // produce.
                val label = when (rating) {
                    1 -> "非常不满意"
                    2 -> "不太满意"
                    3 -> "一般"
                    4 -> "满意"
                    else -> "非常满意"
                }
                Text(label, fontSize = 13.sp, color = textSub)
            }

            Spacer(Modifier.height(20.dp))

            Text(tr("review_content"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // Content is stored exactly as typed and sent to submitReview without trimming.
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                modifier = Modifier.fillMaxWidth().height(140.dp),
                placeholder = { Text("请输入评价内容") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = cardBg(),
                    unfocusedContainerColor = cardBg(),
                    focusedBorderColor = brand,
                    unfocusedBorderColor = Color(0xFFE0E0E0)
                )
            )

            Spacer(Modifier.height(24.dp))

            Button(
                onClick = {
                    if (content.isBlank()) {
                        // isBlank treats both empty and whitespace-only text as missing, so such
                        // input stops here before any coroutine or request starts.
                        app.toast(tt("review_empty_toast"))
                        return@Button
                    }
                    scope.launch {
                        // The button's enabled flag reads this value, so it greys out and its
                        // label changes while the request runs.
                        submitting = true
                        // The success text is looked up before the request and used only after it
                        // completes.
                        val successMsg = tt("review_success_toast")
                        // Any exception thrown inside call ends up in onFailure. That branch shows
                        // the exception's message, or a fixed fallback text when the message is
                        // null.
                        runCatching {
                            call { app.submitReview(orderId, goodsId, rating, content) }
                        }.onSuccess {
                            app.toast(successMsg)
                            // The screen pops back only on success. After a failure the user stays
                            // here with the rating and text still filled in.
                            nav.popBackStack()
                        }.onFailure { e ->
                            app.toast(e.message ?: "评价失败")
                        }
                        // This reset runs after either branch, so a failed submit re-enables the
                        // button for a retry.
                        submitting = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !submitting,
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brand)
            ) {
                // The label follows submitting and shows the in-progress text for as long as the
                // request is running.
                Text(
                    if (submitting) "提交中..." else "提交评价",
                    fontSize = 15.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
