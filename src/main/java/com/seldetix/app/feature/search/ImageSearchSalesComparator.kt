/*
 * Sorts items by their sales value, highest first.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.core.util.d
import com.google.gson.JsonObject

// Orders by sales, highest first.
private class ImageSearchSalesComparator : Comparator<JsonObject> {
    /**
     * Passing o2 before o1 reverses the order, so sales 5 comes before 3.
     */
    override fun compare(o1: JsonObject, o2: JsonObject): Int = compareValues(o2.d("sales"), o1.d("sales"))
}
