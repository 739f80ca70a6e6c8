/*
 * Draws the chat top bar's back control, an icon button that pops the navigation back stack on tap
 * and shows a white 22 dp back arrow.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
internal fun BackButton(nav: NavHostController): Unit {
  IconButton(
    onClick = {
      nav.popBackStack()
    },
  ) {
    BackIcon()
  }
}

@Composable
private fun BackIcon(): Unit {
  // contentDescription is null, so the icon gives accessibility services no label.
  Icon(
    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = null,
    modifier = Modifier.size(22.dp),
    tint = Color.White,
  )
}
