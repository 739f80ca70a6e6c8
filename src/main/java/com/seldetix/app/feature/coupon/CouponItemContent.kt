/*
 * Draws one coupon card for the entry at position i in list.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject

@Composable
internal fun LazyItemScope.CouponItemContent(
    list: List<JsonObject>,
    store: LangStore,
    i: Int,
) {
    // i must lie within the bounds of list, or indexing throws.
    CouponCard(list[i], true, store.rtl)
}
