package com.seldetix.app.feature.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigation.NavHostController

/* Draw the bar in LTR so the back button stays on the left,
   even in right-to-left locales. */
@Composable
internal fun TopBarLayoutContent(shopName: MutableState<String>, nav: NavHostController): Unit {
  // The LTR override covers only this bar. The rest of the screen keeps the locale's layout
  // direction.
  CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    TopBarContent(shopName = shopName, nav = nav)
  }
}
