/*
 * Draws the mobile-number input inside a Row and writes each edit back into the caller's state
 * after sanitizing it.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.seldetix.app.core.i18n.tr

/**
 * For example, typing or pasting "+1 (555) 010-1234" stores "15550101234", and any twelfth digit
 * is dropped.
 */
@Composable
fun RowScope.MobileField(mobile: MutableState<String>) {
    // Keep digits only, at most 11 of them
    androidx.compose.material3.OutlinedTextField(value = mobile.value, onValueChange = { v -> mobile.value = v.filter { it.isDigit() }.take(11) }, singleLine = true, modifier = Modifier.weight(1f), placeholder = { Text(tr("mobile_placeholder")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
}
