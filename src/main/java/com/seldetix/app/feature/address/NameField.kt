/*
 * Draws the name input inside a Row: a weighted single-line field that stores every edit
 * unfiltered in the caller's state, followed by a clear control.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr

@Composable
fun RowScope.NameField(name: MutableState<String>) {
    // The weight of 1 lets the field take the row width the × control leaves, so the field widens
    // whenever the × is hidden.
    androidx.compose.material3.OutlinedTextField(value = name.value, onValueChange = { name.value = it }, singleLine = true, modifier = Modifier.weight(1f), placeholder = { Text(tr("name_placeholder")) })
    // Clear button, shown only while the field has text
    if (name.value.isNotEmpty()) Text("×", color = Color(0xFFCCCCCC), fontSize = 18.sp, modifier = Modifier.clickable(onClick = { name.value = "" }))
}
