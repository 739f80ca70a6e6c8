/*
 * Gives a lazy list a content type per index by applying the row-based lambda to items[index].
 */
package com.seldetix.app.feature.main

import com.google.gson.JsonObject

internal class HomeGoodsItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<List<JsonObject>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
