/*
 * Renders a dialog row's submit text: the Arabic-script label when isUg is true, otherwise the
 * Chinese one.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// ---- 对话框的提交按钮 ----
internal class SubmitLabel(private val isUg: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (isUg) "يوللاش" else "提交")
    }
}
