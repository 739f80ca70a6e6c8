/*
 * Shows the user's lottery prize records as rows of name and creation time. The records are
 * fetched once when the screen enters composition, and the back action pops the navigation stack.
 */
package com.seldetix.app.feature.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/** 我的奖品：activityRecords 的抽奖记录。 */
@Composable
fun LotteryRecordsScreen(nav: NavHostController) {
    val app = App.get()
    // null means the fetch is still running; the scaffold body draws nothing until a list is set.
    val list = remember { mutableStateOf<List<JsonObject>?>(null) }
    // Any failure in the request or the parsing becomes an empty list, so the screen shows the
    // no-data box instead of staying blank. Only the object entries of the list array are kept.
    LaunchedEffect(Unit) { list.value = runCatching { call { app.net.api.activityRecords() }.arr("list").filterIsInstance<JsonObject>() }.getOrDefault(emptyList()) }
    PageScaffold(tr("activity_my_prizes"), onBack = { nav.popBackStack() }) {
        // Returns from the content lambda only, so the title bar and back button still show while
        // loading.
        val l = list.value ?: return@PageScaffold
        if (l.isEmpty()) EmptyBox(tr("no_data"))
        else LazyColumn(Modifier.fillMaxSize().background(bgGray).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(l) { r ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg()).padding(14.dp)) {
                    // Weight 1 lets the name take the remaining width, which pushes the date to
                    // the end of the row.
                    Text(r.s("name"), Modifier.weight(1f), color = textMain, fontSize = 14.sp)
                    Text(r.s("created_at"), color = textSub, fontSize = 12.sp)
                }
            }
        }
    }
}
