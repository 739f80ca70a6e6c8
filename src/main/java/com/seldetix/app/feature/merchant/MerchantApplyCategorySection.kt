/*
 * Renders the category-choice part of the merchant application form inside a column: a header, a
 * deposit tip, a loading placeholder while the tree list is empty, and one CategoryNode per
 * top-level entry. Selection and expansion live in two caller-owned MutableState sets. This code
 * passes their current values down and replaces each set wholesale whenever a node toggles an id.
 */
package com.seldetix.app.feature.merchant

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.TextMain
import com.seldetix.app.core.ui.TextSub
import com.google.gson.JsonObject

@Composable
internal fun ColumnScope.MerchantApplyCategorySection(
    categoryTreeState: MutableState<List<JsonObject>>,
    selectedCatsState: MutableState<Set<Int>>,
    expandedCatsState: MutableState<Set<Int>>,
) {
    Row(
        modifier = Modifier.padding(bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("\ud83d\uddc2\ufe0f", fontSize = 16.sp)
        Spacer(Modifier.width(4.dp))
        Text(
            tr("select_category"),
            color = TextMain,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
    // The tip is shown whether or not the tree has loaded, and it uses a fixed color literal
    // rather than the shared TextMain or TextSub colors.
    Text(
        text = tr("category_deposit_tip"),
        modifier = Modifier.padding(bottom = 8.dp),
        color = Color(0xFFFF8F1F),
        fontSize = 11.sp,
    )
    // An empty list is treated as still loading, so this text stays until the tree state holds at
    // least one node; there is no separate empty-result message.
    if (categoryTreeState.value.isEmpty()) {
        Text(
            text = tr("loading"),
            modifier = Modifier.padding(vertical = 20.dp).fillMaxWidth(),
            color = TextSub,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
    // Each remembered lambda reads the state's value when it is called, so it still sees later
    // changes while the same state objects are passed in. For example, with selected {3}, toggling
    // 3 gives {} and toggling 5 gives {3, 5}.
    categoryTreeState.value.forEach { node ->
        // Toggles membership of the id in the selected set
        val onToggleSel: (Int) -> Unit = remember {
            { id: Int ->
                selectedCatsState.value =
                    if (selectedCatsState.value.contains(id)) selectedCatsState.value - id
                    else selectedCatsState.value + id
            }
        }
        // Toggles membership of the id in the expanded set
        val onToggleExp: (Int) -> Unit = remember {
            { id: Int ->
                expandedCatsState.value =
                    if (expandedCatsState.value.contains(id)) expandedCatsState.value - id
                    else expandedCatsState.value + id
            }
        }
        // Every top-level node is passed 0 and the current sets; changes flow back only through
        // the two toggle callbacks, never by mutating the sets themselves.
        CategoryNode(
            node,
            0,
            selectedCatsState.value,
            expandedCatsState.value,
            onToggleSel,
            onToggleExp,
        )
    }
}
