/*
 * Renders one coupon center entry as a CouponCard whose use handler comes from couponReceiveAction
 * and is handed centerState along with the entry, so each card gets a handler bound to its own
 * coupon.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.CenterItemContent(
    items: List<JsonObject>,
    langStore: LangStore,
    scope: CoroutineScope,
    app: App,
    centerState: MutableState<List<JsonObject>>,
    index: Int,
) {
    // The index must lie within items; CouponListContent only passes indices below list.size.
    val item = items[index]
    val isRtl = langStore.rtl
    // Click handler is remembered until the scope, app or coupon change
    val onUse = remember(scope, app, item) { couponReceiveAction(scope, app, item, centerState) }
    CouponCard(item, false, isRtl, onUse)
}
