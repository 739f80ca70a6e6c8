/*
 * Turns a per-item span function into an index lookup that gives each staggered grid item its
 * span.
 */
package com.seldetix.app.feature.search

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.google.gson.JsonObject

private class ImageSearchItemSpan(
    private val span: (JsonObject) -> StaggeredGridItemSpan,
    private val items: List<JsonObject>
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(idx: Int): StaggeredGridItemSpan = span(items[idx])
}
