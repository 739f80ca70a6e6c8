/*
 * Draws the chat session list handed in by the caller and keeps no state of its own. It shows a
 * loading box, an empty hint or one row per session object, with a divider under each row, and it
 * reads all fields through the s, l and i JSON helpers.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.Avatar
import com.seldetix.app.core.ui.DividerLine
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.PriceRed
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.fmtTime
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/** Session rows (shop logo and name, last message, time, unread count); a tap opens the room. */
@Composable
internal fun ChatListContent(nav: NavHostController, langStore: LangStore, sessions: List<JsonObject>, loading: Boolean) {
    // The loading box replaces the list only while nothing is loaded yet. A reload that starts
    // while sessions are showing keeps them on screen.
    if (loading && sessions.isEmpty()) { LoadingBox(); return }
    LazyColumn(Modifier.fillMaxSize()) {
        // After the early return this item appears only when the list is empty and not loading.
        // fillParentMaxSize lets it fill the list's viewport.
        if (sessions.isEmpty()) item { EmptyBox(tr("no_session"), Modifier.fillParentMaxSize()) }
        // No key is given, so rows are identified by position in sessions.
        items(sessions) { session ->
            Row(Modifier.fillMaxWidth().background(cardBg()).clickable(onClick = SessionOpenAction(nav, session, langStore)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(session.s("shop_logo"), 46.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    // langStore chooses between the zh and ug shop names.
                    Text(langStore.name(session.s("shop_name_zh"), session.s("shop_name_ug")), color = textMain, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(session.s("last_msg"), color = textSub, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // last_time is read as a long and formatted by fmtTime.
                    NumText(fmtTime(session.l("last_time")), textSub, 11.sp)
                    // The badge appears only for a positive unread count and shows the raw number,
                    // so 120 appears as "120".
                    if (session.i("unread") > 0) Text("${session.i("unread")}", color = Color.White, fontSize = 10.sp, modifier = Modifier.clip(CircleShape).background(PriceRed).padding(horizontal = 6.dp))
                }
            }
            // A divider follows every row, including the last one.
            DividerLine()
        }
    }
}
