package com.seldetix.app.feature.review

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.EmptyBox
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.bgGray
import com.google.gson.JsonObject

/**
 * Rows start empty, so the empty box shows until the reviewMine request fills them. The request
 * runs once per entry to this screen because the effect is keyed on Unit.
 */
@Composable
fun ReviewMineScreen(nav: NavHostController) {
    val app = App.get(); val scope = rememberCoroutineScope(); var rows by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    // The review list may arrive under "objs" or under "list"; other responses leave the rows unchanged
    LaunchedEffect(Unit){ runCatching{ val r=call{app.net.api.reviewMine()}; if (r is JsonObject) rows = if (r.has("objs") && r.get("objs").isJsonArray) r.getAsJsonArray("objs").mapNotNull{ it as? JsonObject } else if (r.has("list") && r.get("list").isJsonArray) r.getAsJsonArray("list").mapNotNull{ it as? JsonObject } else emptyList() } }
    PageScaffold("我的评价", onBack = { nav.popBackStack() }) {
        // This box also covers a failed request: runCatching swallows the error and rows stay
        // empty.
        if (rows.isEmpty()) EmptyBox("暂无评价")
        else LazyColumn(Modifier.fillMaxSize().background(bgGray), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each row gets a no-op click handler.
            items(rows) { r -> ReviewRow(r) {} }
        }
    }
}
