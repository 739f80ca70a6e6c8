/*
 * Draws the AI assistant screen's top app bar: a bold one-line title, a back arrow that pops the
 * navigation back stack, and a settings icon that opens a dropdown menu. The caller owns the
 * showMenu state. The settings button sets it to true, the menu reads it to decide whether it is
 * expanded, and dismissing the menu sets it to false. Each menu item either changes shared state,
 * moves to another route or hands off to AIAssistantScreenLogic. All visible text comes from
 * AIAssistantUtils, chosen by isUg.
 */
package com.seldetix.app.feature.ai

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.R
import com.seldetix.app.core.cache.AiMsgDao
import com.seldetix.app.core.ui.brand
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

/**
 * The caller creates every state holder and passes it in, so this composable keeps no state of its
 * own and the caller sees every change the menu makes.
 */
@Composable
fun AIAssistantScreenContent(
    isUg: Boolean,
    nav: NavHostController,
    showMenu: MutableState<Boolean>,
    scope: CoroutineScope,
    db: AiMsgDao,
    localIdSeq: AtomicLong,
    showAboutBottomSheet: MutableState<Boolean>,
    msgs: MutableState<List<AiMsg>>,
) {
    // Forcing left-to-right keeps the back arrow at the left and the actions at the right,
    // whatever direction the surrounding screen uses.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr
    ) {
        // The title is limited to one line, so a long localized title cannot make the bar taller.
        TopAppBar(
        title = {
            Text(
                AIAssistantUtils.getScreenTitle(isUg),
                fontSize = 18.sp,
                maxLines = 1,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 12.dp)
            )
        },
            navigationIcon = {
                IconButton(onClick = { nav.popBackStack() }) {
                    // A null contentDescription gives accessibility services no label for this
                    // button. The white tint is set to contrast with the brand-colored container.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            },
            actions = {
                IconButton(onClick = { showMenu.value = true }) {
                    // Tapping this icon only sets showMenu to true. The DropdownMenu below opens
                    // on the next recomposition because it reads the same state.
                    Icon(
                        painterResource(R.drawable.baseline_settings_24),
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(24.dp)
                    )
                }
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    // Menu items are always laid out right-to-left
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        // The menu is closed before the about sheet's flag is set. Both are plain
                        // state writes that take effect on the next recomposition.
                        DropdownMenuItem(
                            text = { Text(AIAssistantUtils.getAboutDropdown(isUg)) },
                            onClick = {
                                showMenu.value = false
                                showAboutBottomSheet.value = true
                            }
                        )
                        
                        // The key query argument must match a destination registered in the
                        // NavHost with that route pattern; otherwise navigate throws an
                        // IllegalArgumentException.
                        DropdownMenuItem(
                            text = { Text(AIAssistantUtils.getPrivacyDropdown(isUg)) },
                            onClick = {
                                showMenu.value = false
                                nav.navigate("settings_page?key=privacy")
                            }
                        )
                        
                        // This item follows the same route pattern as the privacy item and differs
                        // only in the key value.
                        DropdownMenuItem(
                            text = { Text(AIAssistantUtils.getAgreementDropdown(isUg)) },
                            onClick = {
                                showMenu.value = false
                                nav.navigate("settings_page?key=agreement")
                            }
                        )
                        
                        // Unlike the other items, this one does not close the menu itself. It
                        // passes showMenu, along with the scope, dao, id counter and message list,
                        // to clearHistory, which decides when the menu closes.
                        DropdownMenuItem(
                            text = { Text(AIAssistantUtils.getClearHistoryDropdown(isUg)) },
                            onClick = {
                                AIAssistantScreenLogic.clearHistory(
                                    scope = scope,
                                    isUg = isUg,
                                    db = db,
                                    localIdSeq = localIdSeq,
                                    msgs = msgs,
                                    showMenu = showMenu
                                )
                            }
                        )
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = brand)
        )
    }
}
