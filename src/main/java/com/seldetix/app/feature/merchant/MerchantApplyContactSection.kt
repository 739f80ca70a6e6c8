/*
 * Renders the contact part of the merchant application form: a header row and two ApplyInput
 * fields bound to caller-owned string states. The name is stored exactly as typed. The mobile
 * number must pass a length check and a digit filter before it reaches its state.
 */
package com.seldetix.app.feature.merchant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.TextMain

@Composable
internal fun ColumnScope.MerchantApplyContactSection(
    contactNameState: MutableState<String>,
    contactMobileState: MutableState<String>,
) {
    Row(
        modifier = Modifier.padding(bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("\ud83d\udc64", fontSize = 16.sp)
        Spacer(Modifier.width(4.dp))
        Text(
            tr("contact_info"),
            color = TextMain,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    // The label is the translated text with a leading asterisk, and the placeholder comes from tt
    // rather than tr.
    ApplyInput(
        "*" + tr("contact_name"),
        contactNameState.value,
        tt("contact_name_ph"),
    ) {
        // No trimming, length limit or character filter is applied to the name.
        contactNameState.value = it
    }
    // The phone keyboard type only changes which soft keyboard is offered; the callback below is
    // what limits the stored value.
    ApplyInput(
        "*" + tr("contact_mobile"),
        contactMobileState.value,
        tt("contact_mobile_ph"),
        KeyboardType.Phone,
    ) {
        // Input longer than 11 characters is ignored; only digits are kept
        if (it.length <= 11) {
            // The length test runs on the raw input before filtering, so "138-0013" (8 characters)
            // stores "1380013", while the 12-character "138-00138000" is dropped and the previous
            // value stays.
            contactMobileState.value = it.filter { c -> c.isDigit() }
        }
    }
}
