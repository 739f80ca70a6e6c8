/*
 * Draws the top bar of a goods list: a back arrow that pops the navigation stack, a rounded search
 * field, and a search label that commits what was typed. The caller passes two states. kw holds
 * the text as it is typed. appliedKw holds the last committed keyword and changes only when the
 * label is tapped, so typing alone never alters it.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub

/**
 * Both states belong to the caller; this function only reads and writes their values.
 */
@Composable
internal fun GoodsListSurface(
    nav: NavHostController,
    kw: MutableState<String>,
    appliedKw: MutableState<String>,
) {
    Surface(
        color = cardBg(),
        shadowElevation = 0.5.dp,
    ) {
        // The status-bar inset padding comes before the 8dp padding, so the bar's background
        // extends behind the status bar while the controls start below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 36dp size is applied before clickable and the 6dp padding after it, so the whole
            // 36dp square reacts to taps while the glyph fills the inner 24dp.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickable { nav.popBackStack() }
                    .padding(6.dp),
                tint = Color(0xFF333333),
            )
            // The weight gives the field all the width left over after the arrow, spacer and
            // search label.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(bgGray)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Search, null, Modifier.size(17.dp), tint = textSub)
                Spacer(Modifier.width(6.dp))
                // Each keystroke is written straight into kw, and no keyboard action is set, so
                // pressing a key never commits a search.
                BasicTextField(
                    value = kw.value,
                    onValueChange = { kw.value = it },
                    readOnly = false,
                    singleLine = true,
                    textStyle = androidx.compose.ui.text.TextStyle(
                        color = textMain,
                        fontSize = 13.sp,
                    ),
                    cursorBrush = SolidColor(brand),
                    modifier = Modifier.weight(1f),
                    decorationBox = { inner ->
                        if (kw.value.isEmpty()) {
                            // The placeholder is drawn only while kw is empty, and before inner(),
                            // so the cursor appears on top of it.
                            Text(tr("search_placeholder"), color = Color(0xFFBBBBBB), fontSize = 13.sp)
                        }
                        inner()
                    },
                )
            }
            Spacer(Modifier.width(10.dp))
            Text(
                tr("search"),
                color = ListRed,
                fontSize = 14.sp,
                modifier = Modifier.clickable {
                    // Trimming makes "  tea " commit as "tea", and whitespace-only input commits
                    // an empty keyword. The inequality check skips the write when appliedKw
                    // already holds that value.
                    val next = kw.value.trim()
                    if (appliedKw.value != next) appliedKw.value = next
                },
            )
        }
    }
}
