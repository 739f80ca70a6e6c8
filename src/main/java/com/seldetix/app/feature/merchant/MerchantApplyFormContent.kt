/*
 * Renders the shop-information part of the merchant application form inside a caller's column, and
 * keeps no state of its own. Every value it shows or edits lives in a MutableState passed in, so
 * the parent owns the form data. Inputs and textareas write each edit straight back to their
 * state. The two picker rows only set a show-flag to true; the caller supplies the current group
 * and package names. The logo box hands the image launcher and the uploading and pending states to
 * pickImage under the key "logo", then redraws from uploadingFieldState and shopLogoState.
 */
package com.seldetix.app.feature.merchant

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.DividerLine
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.imgUrl

/** 商家信息 section: shop names, group / package pickers, logo upload,
 *  business address and description textareas. */
@Composable
internal fun ColumnScope.MerchantApplyFormContent(
    shopNameZhState: MutableState<String>,
    shopNameUgState: MutableState<String>,
    showGroupPickerState: MutableState<Boolean>,
    curGroupName: String,
    showPkgPickerState: MutableState<Boolean>,
    curPkgName: String,
    shopLogoState: MutableState<String?>,
    uploadingFieldState: MutableState<String?>,
    pendingFieldState: MutableState<String?>,
    imgPicker: ManagedActivityResultLauncher<String, Uri?>,
    businessAddressState: MutableState<String>,
    shopDescZhState: MutableState<String>,
    shopDescUgState: MutableState<String>,
) {
        // ── 商家信息 ─────────────────────────────────────────────────
        Row(modifier = Modifier.padding(bottom = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("\uD83C\uDFEA", fontSize = 16.sp)
            Spacer(Modifier.width(4.dp))
            Text(tr("shop_info"), color = textMain, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        // The asterisk is only part of the label text. Each input is controlled: it displays the
        // state's current value, and its lambda overwrites that state on every change.
        ApplyInput("*${tr("shop_name_zh")}", shopNameZhState.value, tt("shop_name_zh_ph")) { shopNameZhState.value = it }
        ApplyInput("*${tr("shop_name_ug")}", shopNameUgState.value, tt("shop_name_ug_ph")) { shopNameUgState.value = it }

        // ── 商家分组选择器 ───────────────────────────────────────────
        ApplyPickerRow("*${tr("merchant_group")}", curGroupName.ifEmpty { tr("select_please") }, curGroupName.isEmpty()) { showGroupPickerState.value = true }

        // ── 增值包选择器 ─────────────────────────────────────────────
        ApplyPickerRow("*${tr("merchant_package")}", curPkgName.ifEmpty { tr("select_please") }, curPkgName.isEmpty()) { showPkgPickerState.value = true }

        // Logo
        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(tr("shop_logo"), color = textMain, fontSize = 14.sp, modifier = Modifier.width(110.dp))
            // The key "logo" given to pickImage is the same string compared against
            // uploadingFieldState below, so the two must stay identical or the spinner never
            // appears for this field.
            Box(
                Modifier.size(52.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFFF0F6FF))
                    .clickable { pickImage(imgPicker, uploadingFieldState, pendingFieldState, "logo") },
                contentAlignment = Alignment.Center
            ) {
                // The spinner takes priority over an existing logo. For example,
                // uploadingFieldState = "logo" with shopLogoState = "a.png" shows the spinner.
                // Otherwise a non-null, non-empty shopLogoState shows the image, and a null or
                // empty one falls through to the plus sign.
                if (uploadingFieldState.value == "logo") CircularProgressIndicator(Modifier.size(20.dp), color = brand, strokeWidth = 2.dp)
                else if (!shopLogoState.value.isNullOrEmpty()) {
                    // The stored value goes through imgUrl before loading. The image is clipped to
                    // the box's 8dp corners because Crop fills the whole 52dp square.
                    AsyncImage(model = imgUrl(shopLogoState.value), contentDescription = null, modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                } else Text("＋", color = brand, fontSize = 24.sp)
            }
        }
        DividerLine()
        ApplyInput(tr("business_address"), businessAddressState.value, tt("business_address_ph")) { businessAddressState.value = it }
        DividerLine()
        // Both description textareas use the same placeholder key but write to separate states, so
        // the two language versions stay independent.
        ApplyTextArea(tr("shop_desc_zh"), shopDescZhState.value, tt("shop_desc_ph")) { shopDescZhState.value = it }
        ApplyTextArea(tr("shop_desc_ug"), shopDescUgState.value, tt("shop_desc_ph")) { shopDescUgState.value = it }
}
