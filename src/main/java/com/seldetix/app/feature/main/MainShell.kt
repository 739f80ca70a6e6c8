/*
 * Builds the app's main screen: a Scaffold whose bottom bar has one tab per TabKey entry, and
 * whose body stacks every tab's screen but shows only the selected one. The selected tab's name is
 * kept in saveable state. It changes when the user taps the bar, or when another screen writes a
 * "switchTab" value into the saved state of the "main" back stack entry. After the Scaffold,
 * update-check dialogs are composed: a silent one until it is dismissed, and a non-silent one
 * whenever the app's forceUpdateDialog flag is true.
 */
package com.seldetix.app.feature.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.DarkMode
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.darkCard
import com.seldetix.app.core.ui.neonCyan
import com.seldetix.app.feature.cart.CartScreen
import com.seldetix.app.feature.message.MessageScreen
import com.seldetix.app.feature.mine.MineScreen
import com.seldetix.app.feature.mine.UpdateChecker

@Composable
fun MainShell(nav: NavHostController) {
    // Holds the enum name as a String so rememberSaveable can restore it after recreation; every
    // selection check compares it with tab.name.
    var current by rememberSaveable { mutableStateOf(TabKey.HOME.name) }
    val app = App.get()
    // 监听子页切换标签请求
    LaunchedEffect(nav) {
        // Needs a "main" destination on the back stack, since NavController throws if it is
        // missing. The value is set back to null after it is applied. A StateFlow skips values
        // equal to its current one, so without the reset a second request for the same tab would
        // not emit again.
        val entry = nav.getBackStackEntry("main")
        entry.savedStateHandle.getStateFlow<String?>("switchTab", null)
            .collect { sw -> if (sw != null) { current = sw; entry.savedStateHandle["switchTab"] = null } }
    }
    Scaffold(
        containerColor = bgGray,
        bottomBar = {
            val dark = DarkMode.enabled
            val barBg = if (dark) darkCard else Color.White
            val accent = if (dark) neonCyan else brand
            Column(Modifier.fillMaxWidth().background(barBg).windowInsetsPadding(WindowInsets.navigationBars)) {
                // The border and the clip use the same top-only rounded shape, so the top corners
                // are rounded and the bottom edge stays square.
                Row(
                    Modifier.fillMaxWidth().height(56.dp).border(1.dp, if (dark) neonCyan.copy(alpha = 0.2f) else Color(0xFFEEEEEE), RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)).clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)).background(barBg),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TabKey.entries.forEach { tab ->
                        val selected = current == tab.name
                        val badge = tab.badge(app)
                        Column(
                            Modifier.weight(1f).clickable { current = tab.name },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Box(contentAlignment = Alignment.TopEnd) {
                                    // The selected tab's icon is tinted with the accent and scaled
                                    // up by 8 percent; unselected icons are gray at normal size.
                                    Image(painterResource(tab.icon), null, colorFilter = ColorFilter.tint(if (selected) accent else Color(0xFF999999)), modifier = Modifier.scale(if (selected) 1.08f else 1f).size(30.dp).padding(horizontal = 6.dp))
                                // A count of zero or less hides the badge. A count above 99 is
                                // capped in the text, so 150 shows "99+" and 7 shows "7".
                                if (badge > 0) {
                                    Box(
                                        Modifier.offset(x = 6.dp, y = (-2).dp).defaultMinSize(minWidth = 15.dp, minHeight = 15.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFFFA3535)).padding(horizontal = 3.dp),
                                        contentAlignment = Alignment.Center
                                    ) { NumText(if (badge > 99) "99+" else "$badge", Color.White, 9.sp, bold = true) }
                                }
                            }
                            Text(tr(tab.i18n), color = if (selected) accent else Color(0xFF999999), fontSize = 11.sp, fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal)
                        }
                    }
                }
            }
        }
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            TabKey.entries.forEach { tab ->
                val selected = current == tab.name
                // All four screens stay composed together, so each keeps its state across tab
                // switches. The unselected ones are drawn fully transparent and placed below the
                // selected one by zIndex.
                Box(Modifier.fillMaxSize().zIndex(if (selected) 1f else 0f).graphicsLayer(alpha = if (selected) 1f else 0f)) {
                    // Each TabKey entry needs its own branch here, because the same entries also
                    // build the bar above.
                    when (tab) {
                        TabKey.HOME -> HomeScreen(nav)
                        TabKey.CART -> CartScreen(nav, isTab = true)
                        TabKey.MESSAGE -> MessageScreen(nav, isTab = true)
                        TabKey.MINE -> MineScreen(nav)
                    }
                }
            }
        }
    }
        // Uses plain remember, not rememberSaveable, so the silent check appears again whenever
        // MainShell re-enters composition or the activity is recreated.
        var updDialog by remember { mutableStateOf(true) }
        if (updDialog) UpdateChecker(onDismiss = { updDialog = false }, silent = true)
        // Dismissing clears the flag on App; this checker can show at the same time as the silent
        // one.
        if (app.forceUpdateDialog) UpdateChecker(onDismiss = { app.forceUpdateDialog = false }, silent = false)
    }
