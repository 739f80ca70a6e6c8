package com.seldetix.app.feature.coupon

import com.google.gson.JsonObject

/** Maps a list index of the coupon center to the content type of its entry. */
internal class CenterContentTypeAdapter(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
