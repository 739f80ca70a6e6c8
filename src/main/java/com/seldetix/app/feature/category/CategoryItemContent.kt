/*
 * Draws one entry of the category list as a clickable full-width row for a lazy list, looked up by
 * index. Highlighting is derived from comparing the item's id with the shared parentIdState, so
 * changing that state restyles every row on recomposition instead of keeping selection per row.
 */
package com.seldetix.app.feature.category

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

class CategoryItemContent(private val items: List<JsonObject>, private val parentIdState: MutableIntState, private val childIdState: MutableIntState, private val langStore: LangStore) {
  @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    val selected = item.i("id") == parentIdState.intValue
    // Selected rows get a white background against the light grey of the others. The click handler
    // is given the item and both id states.
    Box(Modifier.fillMaxWidth()
      .background(if (selected) Color.White else Color(0xFFF7F8FA))
      .clickable(onClick = SelectParentClick(item, parentIdState, childIdState))
      .padding(horizontal = 0.dp, vertical = 16.dp), Alignment.Center) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Accent bar marking the selected category
        Box(Modifier.width(3.dp).height(16.dp).background(if (selected) brand else Color.Transparent))
        // The accent bar before this spacer keeps its 3dp width even when transparent, so labels
        // sit at the same offset whether or not a row is selected.
        Spacer(Modifier.width(6.dp))
        // The label comes from langStore.name, given both the name_zh and name_ug fields.
        // Selection also switches its colour to brand and its weight to bold.
        Text(langStore.name(item.s("name_zh"), item.s("name_ug")),
          color = if (selected) brand else textMain, fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
      }
    }
  }
}
