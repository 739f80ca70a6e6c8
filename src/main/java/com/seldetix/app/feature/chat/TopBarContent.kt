package com.seldetix.app.feature.chat

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.seldetix.app.core.ui.brand

/**
 * Chat top bar: the shop name in white on the brand background,
 * with the back button as navigation icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TopBarContent(
  shopName: MutableState<String>,
  nav: NavHostController,
): Unit {
  // The title and back icon are drawn white on brand. Changing containerColor means checking
  // contrast against that white. Other colours keep the TopAppBarDefaults values.
  TopAppBar(
    title = {
      ShopNameTitle(shopName = shopName)
    },
    navigationIcon = {
      BackButton(nav = nav)
    },
    colors = TopAppBarDefaults.topAppBarColors(containerColor = brand),
  )
}
