/*
 * Renders the result card of a merchant application: a round status icon, the audit message, the
 * shop's names, a link to query again and, once approved, a workbench button. All branching hangs
 * on the ok flag given at construction, and the info object supplies the displayed fields without
 * being changed here. The query link passes app, scope and the shared applyInfo state to
 * loadApplyInfo, so the new load runs outside this card and the caller can rebuild the card from
 * the updated state.
 */
package com.seldetix.app.feature.merchant

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.brandLight
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.s

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the card needs as constructor values, and ok selects between the approved and
 * the pending look.
 */
internal class MerchantApplyStatusCard(private val ok: Boolean, private val info: JsonObject, private val app: App, private val scope: CoroutineScope, private val applyInfo: MutableState<JsonObject?>) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.fillMaxWidth().padding(vertical = 28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A green background with a check mark when ok is true, an orange one with an
            // hourglass otherwise; the same split picks the heading color below.
            Box(Modifier.size(64.dp).clip(CircleShape).background(if (ok) Color(0xFFE8F9E5) else Color(0xFFFFF3E0)), contentAlignment = Alignment.Center) { Text(if (ok) "✅" else "⏳", fontSize = 30.sp) }
            Spacer(Modifier.height(12.dp)); Text(info.s("audit_text"), color = if (ok) Color(0xFF52C41A) else Color(0xFFFF8F1F), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // Both shop name entries share one line, the zh one first, separated by a slash.
            Spacer(Modifier.height(6.dp)); Text(info.s("shop_name_zh") + " / " + info.s("shop_name_ug"), color = textSub, fontSize = 13.sp)
            Spacer(Modifier.height(16.dp)); Text(tr("apply_query"), Modifier.clickable { loadApplyInfo(app, scope, applyInfo) }, color = brand, fontSize = 13.sp)
            // Drawn only for an approved application; tapping it shows a toast and navigates
            // nowhere.
            if (ok) { Spacer(Modifier.height(16.dp)); Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Brush.linearGradient(listOf(brand, brandLight))).clickable { app.toast(tt("merchant_workbench_tip")) }.padding(vertical = 12.dp), contentAlignment = Alignment.Center) { Text(tr("goto_workbench"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) } }
        }
    }
}
