package com.seldetix.app.feature.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.seldetix.app.core.i18n.tr

internal object `ComposableSingletons$CameraScannerScreenKt` {
  // Label of the button that opens the camera
  internal var `lambda-1`: @Composable RowScope.() -> Unit = {
    Text(tr("cam_open"), color = Color.White)
  }

  // Pager pages: 0 shows the photo frame, 1 the scan frame
  internal var `lambda-2`: @Composable PagerScope.(Int) -> Unit = { page ->
    when (page) {
      // Any page index other than 0 or 1 renders an empty page.
      0 -> PhotoFramePage()
      1 -> ScanFramePage()
    }
  }
}
