package com.seldetix.app.feature.search

import com.google.gson.JsonObject

// Items have no distinct content type.
private class ImageSearchItemContentType(
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        // Out-of-range indexes still throw here, even though every item returns null.
        items[idx]
        return null
    }
}
