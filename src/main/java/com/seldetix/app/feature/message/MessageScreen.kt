/*
 * Shows the message tab as one header row per message type, with an unread badge, and opens the
 * messages of at most one group beneath its header. The open group key, the per-group message
 * lists and the per-group unread counts live in remembered snapshot state maps. One effect fills
 * them per group at first composition, and a second effect opens the group named by
 * app.pendingMessageTab. "Read all" on a header and MarkReadAction on a message both wait for the
 * server call to succeed. Only then do they replace the group's list with read copies and lower
 * its count, so the UI never shows a read state the server has not accepted.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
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
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.PriceRed
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Message tab: one group per message type with its unread count; a tapped group opens its list. */
@Composable
fun MessageScreen(nav: NavHostController, isTab: Boolean) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val groups = listOf(
        GroupDef("system", "📢", tr("notify_system"), Color(0xFF2E7CF6)),
        GroupDef("promotion", "🎁", tr("notify_promotion"), Color(0xFFFF8F1F)),
        GroupDef("order", "📦", tr("notify_order"), Color(0xFF52C41A)),
    )
    val lists = remember { mutableStateMapOf<String, MutableList<JsonObject>>() }
    val unreads = remember { mutableStateMapOf<String, Int>() }
    val open = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // runCatching wraps each group separately, so one failed request leaves only that group
        // absent from both maps, and the other groups still load.
        for (g in groups) runCatching {
            val l = call { app.net.api.messageList(q("type" to g.key)) }.objs
            // A message counts as unread when is_read is anything other than 1; for example three
            // messages with is_read 1, 0, 0 give a count of 2.
            lists[g.key] = l.toMutableList(); unreads[g.key] = l.count { it.i("is_read") != 1 }
        }
    }
    // A promotion / system link sets pendingMessageTab; that group opens once.
    LaunchedEffect(app.pendingMessageTab) { app.pendingMessageTab?.let { open.value = it; app.pendingMessageTab = null } }

    PageScaffold(tr("tab_message"), showBack = !isTab, onBack = { nav.popBackStack() }) {
        LazyColumn(Modifier.fillMaxSize().background(bgGray), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            for (g in groups) {
                // A group with no entry, because it has not loaded or its load failed, reads as 0
                // and so shows neither "read all" nor a badge.
                val unread = unreads[g.key] ?: 0
                item(key = g.key) {
                    // open holds a single key, so tapping a closed group opens it and closes any
                    // other, while tapping the open group sets it back to null.
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg())
                        .clickable { open.value = if (open.value == g.key) null else g.key }.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(40.dp).clip(CircleShape).background(g.tint.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) { Text(g.emoji, fontSize = 18.sp) }
                        Spacer(Modifier.width(12.dp))
                        Text(g.label, color = textMain, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        if (unread > 0) {
                            // This inner clickable takes the tap itself, so "read all" does not
                            // also toggle the group open or closed.
                            Text(tr("msg_read_all"), color = g.tint, fontSize = 12.sp, modifier = Modifier.clickable {
                                scope.launch {
                                    runCatching { call { requestReadAll(app, g.key) } }.onSuccess {
                                        // Each message is replaced by a read copy in a new list
                                        // assigned to the key; the state map sees that assignment,
                                        // whereas changing the old list in place would not be
                                        // observed.
                                        lists[g.key] = lists[g.key].orEmpty().map { readCopy(it) }.toMutableList(); unreads[g.key] = 0
                                    }.onFailure { app.toast(it.message ?: "") }
                                }
                            }.padding(horizontal = 8.dp))
                            Box(Modifier.clip(CircleShape).background(PriceRed).padding(horizontal = 7.dp, vertical = 2.dp)) {
                                Text(unread.toString(), color = Color.White, fontSize = 11.sp)
                            }
                        }
                    }
                }
                // Only the open group's messages are emitted, as items placed right after its
                // header in the same lazy column.
                if (open.value == g.key) {
                    val l = lists[g.key].orEmpty()
                    // MessageItemContent returns a function that is called with the item scope and
                    // the index.
                    items(l.size) { MessageItemContent(l, g, scope, app, lists, unreads)(this, it) }
                }
            }
        }
    }
}

/**
 * The deep copy leaves the object in the current list unchanged and gives the new list a distinct
 * instance with is_read set to 1.
 */
private fun readCopy(m: JsonObject) = m.deepCopy().apply { addProperty("is_read", 1) }

/** Marks one unread message read on the server, then in the group's list and unread count. */
internal class MarkReadAction(
    private val g: GroupDef,
    private val m: JsonObject,
    private val scope: CoroutineScope,
    private val lists: SnapshotStateMap<String, MutableList<JsonObject>>,
    private val app: App,
    private val unreads: SnapshotStateMap<String, Int>,
) : () -> Unit {
    override fun invoke() {
        // An already-read message returns here without sending any request.
        if (m.i("is_read") == 1) return
        scope.launch {
            runCatching { call { requestMessageOpen(app, g.key, m) } }.onSuccess {
                // Matching uses ===, so only this exact instance is swapped for its read copy, and
                // every other entry keeps its object.
                lists[g.key] = lists[g.key].orEmpty().map { if (it === m) readCopy(it) else it }.toMutableList()
                // A missing count starts from 1 and so ends at 0, and a count of 0 would become -1
                // but is clamped to 0; a count of 3 becomes 2.
                unreads[g.key] = ((unreads[g.key] ?: 1) - 1).coerceAtLeast(0)
            }
        }
    }
}

/**
 * Draws one message row in which the leading dot takes the group tint while unread and turns grey
 * once is_read is 1; a tap anywhere on the row calls mark.
 */
@Composable
internal fun SubRow(g: GroupDef, m: JsonObject, mark: () -> Unit) {
    val isRead = m.i("is_read") == 1
    Row(Modifier.fillMaxWidth().padding(start = 12.dp).clip(RoundedCornerShape(12.dp)).background(cardBg()).clickable(onClick = mark).padding(14.dp),
        verticalAlignment = Alignment.Top) {
        Box(Modifier.padding(top = 5.dp).size(8.dp).clip(CircleShape).background(if (isRead) Color(0xFFCCCCCC) else g.tint))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(m.s("title"), color = if (isRead) textSub else textMain, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // Content is cut to three lines, while the title is not limited.
            Text(m.s("content"), color = textSub, fontSize = 12.sp, maxLines = 3)
            Spacer(Modifier.height(4.dp))
            Text(timeAgo(m.i("created_at")), color = Color(0xFFBBBBBB), fontSize = 10.sp)
        }
    }
}
