/*
 * Supplies the chat room's navigation content, reading three string arguments from the back-stack
 * entry and passing them with the controller to ChatRoomScreen.
 */
package com.seldetix.app.core.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seldetix.app.feature.chat.ChatRoomScreen
import java.net.URLDecoder

/**
 * Missing arguments become empty strings, except goods_id, which falls back to "0"; shop is
 * URL-decoded as UTF-8 before use.
 */
internal fun ChatRoomDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { e ->
    ChatRoomScreen(
      nav,
      e.arguments?.getString("merchant_id") ?: "",
      URLDecoder.decode(e.arguments?.getString("shop") ?: "", "UTF-8"),
      e.arguments?.getString("goods_id") ?: "0")
}
