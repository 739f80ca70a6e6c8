/*
 * Turns a row-based key lambda into an index-based one by passing items[index].
 */
package com.seldetix.app.feature.main

import com.google.gson.JsonObject

internal class HomeGoodsItemsKey(
    private val key: (Any) -> Any,
    private val items: List<List<JsonObject>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
