package com.seldetix.app.feature.coupon

import com.google.gson.JsonObject

/** Maps a list index of the coupon center to the key of its entry. */
internal class CenterItemKey(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>,
) : (Int) -> Any {
    /**
     * Index must be below items.size, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
