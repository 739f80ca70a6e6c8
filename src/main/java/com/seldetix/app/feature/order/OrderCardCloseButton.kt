/*
 * A cancel text button in the secondary text colour. Clicking it closes the order dialog by
 * writing NONE into the dialog state the caller shares.
 */
package com.seldetix.app.feature.order

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.textSub

private class OrderCardCloseButton(private val dialog: MutableState<OrderDialog>) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { dialog.value = OrderDialog.NONE }, ) { Text(tr("cancel"), color = textSub) }
    }
}
