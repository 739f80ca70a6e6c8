package com.seldetix.app.feature.chat

import androidx.compose.runtime.MutableState

/** Shows the tapped chat image in the preview dialog. */
internal class PreviewUrlHandler(
  private val previewUrl: MutableState<String?>,
) : Function1<String, Unit> {
  override operator fun invoke(u: String) {
    // Any URL replaces the previous one. Clearing previewUrl is left to its owner.
    previewUrl.value = u
  }
}
