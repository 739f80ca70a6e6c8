/*
 * Turns a per-item key function into an index lookup over the list.
 */
package com.seldetix.app.feature.search

import com.google.gson.JsonObject

private class ImageSearchItemKey(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
