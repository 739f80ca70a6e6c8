/*
 * Renders the address-detail row: a single-line text field bound to caller-owned state, with a
 * pin-and-label tap target to its right. It extends RowScope, so it must be placed inside a Row,
 * where the field's weight of 1 gives it whatever width the tap target leaves.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.brand

@Composable
fun RowScope.DetailField(app: App, detail: MutableState<String>) {
    androidx.compose.material3.OutlinedTextField(value = detail.value, onValueChange = { detail.value = it }, singleLine = true, modifier = Modifier.weight(1f), placeholder = { Text(tr("detail_placeholder")) })
    // Tapping this column only calls app.toast with the locate_cancel text; it never changes
    // detail.
    Column(Modifier.padding(start = 10.dp).clickable(onClick = { app.toast(tt("locate_cancel")) }), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text("📍", fontSize = 18.sp)
        Text(tr("locate"), fontSize = 11.sp, color = brand)
    }
}
