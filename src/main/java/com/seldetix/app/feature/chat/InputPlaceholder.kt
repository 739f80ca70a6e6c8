/*
 * Renders the input field's hint text in light grey at 13sp, using the Arabic-script wording when
 * isUg is true and Chinese otherwise.
 */
package com.seldetix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// ---- placeholder 也按语言 ----
internal class InputPlaceholder(private val isUg: Boolean) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (isUg) "تەپسىلىي چۈشەندۈرۈڭ..." else "请详细描述您的问题...",
            color = Color(0xFFB4B9C1), fontSize = 13.sp
        )
    }
}
