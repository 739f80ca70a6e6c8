package com.seldetix.app.feature.order

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Resetting dialog to OrderDialog.NONE closes whichever order dialog is currently shown.
 */
private class OrderCardCloseButton(private val dialog: MutableState<OrderDialog>) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { dialog.value = OrderDialog.NONE }, content = ComposableSingletonsOrderListScreenKt.dismissButtonText)
    }
}
