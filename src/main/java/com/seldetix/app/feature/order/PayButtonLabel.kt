/*
 * Renders the pay button's bold label, which reads "..." while paying is true and the translated
 * confirm text otherwise.
 */
package com.seldetix.app.feature.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.seldetix.app.core.i18n.tr

/** 支付确认按钮文案：支付中显示 "..."，否则显示确认支付 */
@Composable
fun RowScope.PayButtonLabel(paying: MutableState<Boolean>) {
    // Reading paying.value here makes the label recompose whenever payment starts or finishes.
    Text(
        if (paying.value) "..." else tr("confirm_pay"),
        fontWeight = FontWeight.Bold
    )
}
