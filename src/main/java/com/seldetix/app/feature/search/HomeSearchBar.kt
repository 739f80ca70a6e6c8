/*
 * Draws a rounded search field whose text is keyword and whose edits go only to onValueChange, so
 * the caller must feed the new text back in. The leading icon is a clickable back arrow when
 * onBack is given, and otherwise a plain search icon. The keyboard's search action and the
 * trailing "search" text both call onSearch, and the scan icon is added only when onScan is not
 * null.
 */
package com.seldetix.app.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr

/**
 * Search bar shared by Home (value, scan, hot word) and the image search result page (keyword,
 * back). The text is keyword, which defaults to value; back and scan icons show only when given.
 */
@Composable
fun HomeSearchBar(
    value: String = "",
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
    onScan: (() -> Unit)? = null,
    hotWord: String = "",
    onBack: (() -> Unit)? = null,
    keyword: String = value,
) {
    val grey = Color(0xFF999999)
    Row(modifier.height(36.dp).clip(RoundedCornerShape(18.dp)).background(Color.White).padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(20.dp).clickable(onClick = onBack), tint = grey)
        else Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = grey)
        Spacer(Modifier.width(6.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The hint is drawn under the text field in the same box and only while keyword is
            // empty. It shows hotWord, or the localized placeholder when hotWord is empty.
            if (keyword.isEmpty()) Text(hotWord.ifEmpty { tr("search_placeholder") }, color = grey, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The field always displays keyword rather than its own state, so typing appears only
            // after the caller passes the new value back.
            BasicTextField(keyword, onValueChange, Modifier.fillMaxWidth(), singleLine = true, textStyle = TextStyle(fontSize = 13.sp, color = Color(0xFF333333)),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { onSearch() }))
        }
        if (onScan != null) Icon(Icons.Filled.QrCodeScanner, null, Modifier.padding(start = 6.dp).size(20.dp).clickable(onClick = onScan), tint = grey)
        // This label is an extra search trigger alongside the keyboard's search action.
        Text(tr("search"), Modifier.padding(start = 8.dp).clickable(onClick = onSearch), color = Color(0xFF333333), fontSize = 13.sp)
    }
}
