/*
 * Renders the add or edit address form inside a sheet and validates it before saving. Invoking the
 * class lays out a title row, then name, phone, region and detail rows, then a save button, all
 * bound to the mutable states passed in. Tapping the region row only sets showPickerState; the
 * region text arrives already formatted as regionDisplay. Save checks the required fields and then
 * launches submitAddressForm in the given scope, which reads the same states.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.brand
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AddressFormSheetContent(
    private val nameState: MutableState<String>,
    private val mobileState: MutableState<String>,
    private val regionDisplay: String,
    private val showPickerState: MutableState<Boolean>,
    private val origin: JsonObject?,
    private val app: App,
    private val detailState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val regionState: MutableState<String>,
    private val regionUgState: MutableState<String>,
    private val onDismiss: () -> Unit
) {
  @Composable
  operator fun invoke() {
    Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
      Box(Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
        // The title reads add_address when origin is null and edit_address otherwise.
        Text(tr(if (origin == null) "add_address" else "edit_address"), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // The × is pinned to the end of the centred box and calls onDismiss directly, so closing
        // saves nothing.
        Text("×", fontSize = 22.sp, color = Color(0xFFBBBBBB),
          modifier = Modifier.align(Alignment.CenterEnd).clickable(onClick = onDismiss))
      }
      FormRow(tr("name"), content = { NameField(nameState) })
      FormRow(tr("phone"), content = { MobileField(mobileState) })
      FormRow(
        tr("region"),
        onClick = { showPickerState.value = true },
        content = { Text(regionDisplay) }
      )
      FormRow(tr("detail_addr"), content = { DetailField(app, detailState) })

      Spacer(Modifier.height(20.dp))
      Box(
        Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(10.dp)).background(brand)
          .clickable(enabled = !savingState.value) {
            val n = nameState.value
            val m = mobileState.value
            val reg = regionState.value
            val det = detailState.value
            // Only the phone length is checked, not its content: a ten-character "1380013800"
            // fails because 10 < 11, while any eleven characters pass. regionUgState is not
            // checked.
            if (n.isEmpty() || m.length < 11 || reg.isEmpty() || det.isEmpty()) {
              // return@clickable leaves only the click lambda, so no submission is launched.
              app.toast(tt("fill_tip")); return@clickable
            }
            // launch returns at once. Taps only count while savingState is false, because
            // clickable is disabled whenever it is true.
            scope.launch {
              submitAddressForm(origin, app, onDismiss, savingState, nameState, mobileState, regionState, regionUgState, detailState)
            }
          },
        contentAlignment = Alignment.Center
      ) {
        // Shows "..." in place of the save label while savingState is true.
        Text(if (savingState.value) "..." else tr("save"), color = Color.White,
          fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
      }
    }
  }
}
