/*
 * Navigates to the shop route built from merchantId, which may be null and is passed through as
 * is.
 */
package com.seldetix.app.feature.chat

import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav

/** Opens the merchant's shop page. */
internal class ShopNavAction(
  private val nav: NavHostController,
  private val merchantId: String?,
) : Function0<Unit> {
  override operator fun invoke() {
    nav.navigate(route = Nav.shop(merchantId))
  }
}
