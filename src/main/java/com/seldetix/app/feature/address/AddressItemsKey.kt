/*
 * Maps a list index to the key of the object at that index.
 */
package com.seldetix.app.feature.address

import com.google.gson.JsonObject

class AddressItemsKey(private val key: (JsonObject) -> Any, private val items: List<JsonObject>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
