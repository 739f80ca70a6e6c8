/*
 * Turns a per-item key function into an index-based one over a browse-history list.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.BrowseHistoryEntity

private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<BrowseHistoryEntity>) :
    (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
