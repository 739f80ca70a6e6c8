/*
 * Turns a per-object content-type function into a lookup by list index.
 */
package com.seldetix.app.feature.address

import com.google.gson.JsonObject

class AddressItemsContentType(private val contentType: (JsonObject) -> Any?, private val items: List<JsonObject>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
