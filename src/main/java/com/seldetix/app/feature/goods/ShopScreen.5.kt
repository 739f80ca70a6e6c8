package com.seldetix.app.feature.goods

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

// This file holds part of the ShopScreen top-level declarations: a footer item and a menu line
// drawn as composables, plus small helpers that write values into shop screen state.

private val ShopRed = Color(0xFFE60012)

@Composable
private fun FootItem(title: String, subtitle: String, active: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier goes before clickable, so its size and spacing set the tap area, which
    // covers both lines of text.
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        // Both lines follow one colour rule: shop red when active, gray otherwise.
        Text(title, fontSize = 19.sp, color = if (active) ShopRed else Color(0xFF666666))
        Text(subtitle, fontSize = 9.sp, color = if (active) ShopRed else Color(0xFF666666))
    }
}

@Composable
private fun MenuLine(text: String, onClick: () -> Unit) {
    Text(
        text,
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp),
        color = Color.White, fontSize = 12.sp
    )
}

private fun setObjectState(state: MutableState<JsonObject>, value: JsonObject) {
    state.value = value
}

private fun setHotListState(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun setGridListState(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun setCatListState(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setIndexState(state: MutableIntState, value: Int) {
    // Writing intValue updates the state without boxing the int, and composables that read it
    // recompose.
    state.intValue = value
}

private fun setTopTabState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCategoryState(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setPageState(state: MutableIntState, value: Int) {
    state.intValue = value
}
