/*
 * Turns a per-item content-type function into an index-based one over a browse-history list.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.BrowseHistoryEntity

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<BrowseHistoryEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
