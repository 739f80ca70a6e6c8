/*
 * Turns a per-item key function into an index-based one over a list of shot records.
 */
package com.seldetix.app.feature.search

import com.seldetix.app.core.cache.ShotRecordEntity

private class ShotItemKeyAt(private val key: (Any?) -> Any?, private val items: List<ShotRecordEntity>) :
    (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
