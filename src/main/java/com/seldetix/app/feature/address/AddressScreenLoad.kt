package com.seldetix.app.feature.address

import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.google.gson.JsonObject

/**
 * Pull-to-refresh: reloads the address list, keeping the refreshing flag set while the load runs.
 * A failed load is swallowed.
 */
private class AddressScreenLoad(
  private val app: App,
  private val refreshingState: MutableState<Boolean>,
  private val listState: MutableState<List<JsonObject>>,
  private val loadingState: MutableState<Boolean>
) {
  suspend operator fun invoke() {
    refreshingState.value = true
    // Any failure from load is caught here, so the refreshing flag below is always
    // cleared.
    runCatching {
      load(loadingState, app, listState)
    }
    refreshingState.value = false
  }
}
