/*
 * Renders the body of a complaint sheet inside a caller's column and turns the user's choice into
 * one chat message. The caller owns every MutableState passed in, so picking a row writes the
 * index into complaintType and typing writes complaintText. The sheet re-reads both values on
 * recomposition. On submit, the chosen label and text are merged into a tagged content string, the
 * index and label go into a JsonObject extra, and both are handed to sendRich together with the
 * shared chat state (pending, msgs, lastId, shop name and logo). Cancel and submit then close the
 * sheet through showComplaintSheet and reset both inputs.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.body
import com.seldetix.app.core.ui.Brand
import com.seldetix.app.core.ui.TextMain
import com.seldetix.app.core.ui.TextSub
import com.google.gson.JsonObject

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope

/**
 * Content of the complaint bottom sheet: complaint type picker, optional detail text,
 * and cancel / submit buttons.
 */
@Composable
internal fun ColumnScope.ComplaintSheetContent(
    isUg: Boolean,
    complaintType: MutableState<Int>,
    complaintText: MutableState<String>,
    localIdSeq: AtomicLong,
    scope: CoroutineScope,
    listState: LazyListState,
    merchantId: String,
    goodsId: String,
    app: App,
    langStore: LangStore,
    showComplaintSheet: MutableState<Boolean>,
    pending: MutableState<List<JsonObject>>,
    lastId: MutableState<Long>,
    shopName: MutableState<String>,
    shopLogo: MutableState<String>,
    msgs: MutableState<List<JsonObject>>,
) {
    // The inner Column adds its own padding, while the receiver ColumnScope supplies the sheet's
    // surrounding layout.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The title, like every label in the sheet, switches between Uyghur and Chinese strings
        // through isUg.
        Text(
            text = if (isUg) "شىكايەت قىلىش" else "投诉",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = TextMain,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
        )
        // Both lists have the same four entries in the same order, so a stored index picks the
        // matching label in either language. The index is what goes into the extra, so it stays
        // meaningful if the language changes.
        val complaintTypes =
            if (isUg) listOf(
                "مۇلازىمەت سۈپىتى ياخشى ئەمەس",
                "مال مەسىلىسى",
                "زاكاز مەسىلىسى",
                "باشقا",
            ) else listOf("服务态度差", "商品问题", "订单问题", "其他")
        // Each row writes its own position into complaintType, so at most one index is selected at
        // a time. Every value written here is in 0..3, which matters because submit indexes
        // complaintTypes with it.
        complaintTypes.forEachIndexed { idx, label ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { complaintType.value = idx })
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This outer dot acts as a radio indicator. It is filled with Brand when its row
                // is selected and otherwise uses the neutral color that also serves as the text
                // field's unfocused border.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(color = (if (complaintType.value == idx) Brand else Color(0xFFE0E3E8))),
                    contentAlignment = Alignment.Center,
                ) {
                    // The white inner dot appears only on the selected row, giving a ring look
                    // over the Brand fill.
                    if (complaintType.value == idx) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(
                                    CircleShape,
                                )
                                .background(color = Color.White),
                        )
                    }
                }
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(10.dp))
                Text(text = label, fontSize = 14.sp, color = TextMain)
            }
        }
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))
        // The field holds no text of its own. It shows complaintText, so clearing that state on
        // cancel or submit also empties the field.
        OutlinedTextField(
            value = complaintText.value,
            onValueChange = { complaintText.value = it },
            placeholder = { InputPlaceholder(isUg)() },
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color(0xFFF0F3F8),
                unfocusedContainerColor = Color(0xFFF0F3F8),
                focusedBorderColor = Brand,
                unfocusedBorderColor = Color(0xFFE0E3E8),
            ),
            shape = RoundedCornerShape(10.dp),
        )
        androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
        // The two buttons share the row equally, because each has weight 1f.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = {
                    // Close sheet and reset both the text
                    // and the complaint-type selection, same as submit.
                    showComplaintSheet.value = false
                    complaintText.value = ""
                    complaintType.value = 0
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = TextSub),
                content = { with(CancelLabel(isUg)) { invoke() } },
            )
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(12.dp))
            // For example, with complaintType 1, Chinese labels and empty text, tag is 商品问题 and
            // ifEmpty falls back to it, so content becomes 【商品问题】商品问题. The extra then carries
            // complaint_type 1 and complaint_label 商品问题. The reset only runs after sendRich
            // returns, so the values sent are read before they are cleared.
            Button(
                onClick = {
                    // Prepend the selected type as a tag and send as ONE
                    // msg_type-6 rich message: `content = "【type】text or type"`,
                    // with the type index and label in the extra.
                    val tag = complaintTypes.get(complaintType.value)
                    val detail = complaintText.value.ifEmpty { tag }
                    val tagged = "【$tag】$detail"
                    val extraJson = JsonObject()
                    extraJson.addProperty("complaint_type", complaintType.value)
                    extraJson.addProperty("complaint_label", tag)
                    sendRich(
                        scope,
                        localIdSeq,
                        pending,
                        listState,
                        merchantId,
                        goodsId,
                        app,
                        lastId,
                        langStore,
                        shopName,
                        shopLogo,
                        msgs,
                        body("msg_type" to 6, "content" to tagged),
                        extraJson,
                    )
                    showComplaintSheet.value = false
                    complaintText.value = ""
                    complaintType.value = 0
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Brand),
                content = { with(SubmitLabel(isUg)) { invoke() } },
            )
        }
        // The bottom spacer is as tall as the navigation bar inset, which keeps the buttons above
        // the system navigation bar.
        androidx.compose.foundation.layout.Spacer(
            modifier = Modifier.height(
                WindowInsets.navigationBars
                    .asPaddingValues().calculateBottomPadding(),
            ),
        )
    }
}
