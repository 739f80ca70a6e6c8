/*
 * Orders JSON objects ascending by the integer each one's optInt reads from its "sort" field.
 */
package com.seldetix.app.feature.mine

import com.seldetix.app.core.util.optInt
import com.google.gson.JsonObject

internal class MineSortComparator : Comparator<JsonObject> {
    override fun compare(o1: JsonObject, o2: JsonObject): Int =
        compareValues(o1.optInt("sort"), o2.optInt("sort"))
}
