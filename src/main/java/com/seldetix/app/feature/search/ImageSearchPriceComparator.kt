package com.seldetix.app.feature.search

import androidx.compose.runtime.MutableState
import com.seldetix.app.core.util.d
import com.google.gson.JsonObject

// Orders by price, ascending when the flag is set and descending otherwise.
private class ImageSearchPriceComparator(
    private val showPriceAscState: MutableState<Boolean?>
) : Comparator<JsonObject> {
    override fun compare(o1: JsonObject, o2: JsonObject): Int {
        // A null flag counts as descending, because only an explicit true sorts ascending.
        val v1 = if (showPriceAscState.value == true) o1.d("price") else -o1.d("price")
        // Negating both prices flips the order, so one ascending compare handles both directions:
        // 3 and 5 become -3 and -5, and 5 comes first.
        val v2 = if (showPriceAscState.value == true) o2.d("price") else -o2.d("price")
        return compareValues(v1, v2)
    }
}
