/*
 * Shows a message list filtered by a three-way tab and fetches it from the network API when the
 * tab changes, on pull-to-refresh, and after a message is tapped. These three paths run the same
 * local loadMessages, which writes the shared loading and messages state that the list reads. The
 * tab state keys the LaunchedEffect, so changing it cancels a running load and starts a new one.
 * Each row takes its read dot, title colour and relative time from fields of the message JSON, and
 * timeAgo turns a timestamp in seconds into a short label.
 */
package com.seldetix.app.feature.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MessageCenterScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    // Starts true so the empty placeholder stays hidden until the first fetch finishes.
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var tab by remember { mutableStateOf(0) } // 0全 1系统 2物流
    var messages by remember { mutableStateOf<List<JsonObject>>(emptyList()) }

    suspend fun loadMessages() {
        loading = true
        try {
            // Any tab value other than 1 or 2 is sent as type 0, so the request carries one of the
            // three types.
            val t = when (tab) { 1 -> 1; 2 -> 2; else -> 0 }
            val page = call { app.net.api.messageList(q("type" to t.toString())) }
            // Non-object elements are dropped.
            messages = page.objs
        } catch (e: Exception) {
            // a failed request keeps the current list; a cancelled load (the tab switched) ends here
            if (e is CancellationException) throw e
        }
        // Reached after a success or an ordinary failure. A rethrown cancellation skips this line,
        // and the load started for the new tab sets loading again.
        loading = false
    }

    // Keyed on tab, so the first composition loads the default tab. Each later tab change cancels
    // the running coroutine and starts a new load.
    LaunchedEffect(tab) { loadMessages() }

    PageScaffold(title = "消息中心", onBack = { nav.popBackStack() }) {
        Column(Modifier.fillMaxSize().background(bgGray)) {
            Row(Modifier.fillMaxWidth().background(cardBg()).padding(10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                listOf("全部" to 0, "系统" to 1, "物流" to 2).forEach { (label, v) ->
                    Box(Modifier.weight(1f).clip(RoundedCornerShape(14.dp))
                        .background(if (tab == v) brand else Color(0xFFF2F3F5))
                        .clickable { tab = v }.padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                        Text(label, color = if (tab == v) Color.White else textMain, fontSize = 13.sp)
                    }
                }
            }
            // runCatching keeps any throw out of the launched coroutine, so refreshing is set back
            // to false and the indicator hides even when the load fails.
            PullToRefreshBox(refreshing, { scope.launch { refreshing = true; runCatching { loadMessages() }; refreshing = false } }, Modifier.weight(1f)) {
                // The placeholder needs both an empty list and no load in progress. While the
                // first load is running with no data, an empty LazyColumn is shown instead.
                if (messages.isEmpty() && !loading) EmptyBox("暂无消息")
                else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(messages) { msg ->
                        val isRead = msg.i("is_read") == 1
                        // Tapping sends the read request, ignores failures and reloads the list,
                        // which updates the dot and title colour.
                        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg())
                            .clickable { scope.launch { runCatching { call { requestMessageOpen(app, msg.s("type"), msg) } }; loadMessages() } }
                            .padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            // Only an is_read value of exactly 1 counts as read; any other value
                            // gets the brand-coloured unread dot.
                            Box(Modifier.size(8.dp).clip(CircleShape).background(if (isRead) Color(0xFFCCCCCC) else brand))
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(msg.s("title"), color = if (isRead) textSub else textMain, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.height(4.dp))
                                Text(msg.s("content"), color = textSub, fontSize = 12.sp, maxLines = 2)
                                Spacer(Modifier.height(4.dp))
                                // timeAgo treats created_at as seconds since the epoch.
                                Text(timeAgo(msg.i("created_at")), color = Color(0xFFBBBBBB), fontSize = 10.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a relative label for a time in epoch seconds, or an empty string for zero or negative
 * input. Each bucket uses integer division, which truncates: 7,199 seconds ago gives 7199 / 3600 =
 * 1 hour, and 119 seconds gives 1 minute.
 */
internal fun timeAgo(t: Int): String {
    if (t <= 0) return ""
    // Seconds, the same unit as t. Because now is a Long, diff is a Long too.
    val now = System.currentTimeMillis() / 1000
    val diff = now - t
    return when {
        // A timestamp in the future gives a negative diff, so it also falls into this branch.
        diff < 60 -> "刚刚"
        diff < 3600 -> "${diff / 60}分钟前"
        diff < 86400 -> "${diff / 3600}小时前"
        // Below seven days (604800 seconds) the label counts whole days. From seven days on, the
        // else branch prints the month and day in the device's default time zone. It converts t to
        // Long before multiplying by 1000 so the millisecond value cannot overflow Int.
        diff < 604800 -> "${diff / 86400}天前"
        else -> SimpleDateFormat("MM-dd", Locale.CHINA).format(Date(t.toLong() * 1000))
    }
}
