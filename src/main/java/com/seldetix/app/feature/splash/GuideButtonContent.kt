/*
 * Supplies a reusable button body: a composable RowScope lambda that shows the translated
 * guide_enter text in bold at 18sp.
 */
package com.seldetix.app.feature.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr

object GuideButtonContent {

  @JvmField
  val enter: @Composable RowScope.() -> Unit = {
    Text(tr("guide_enter"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
  }
}
