/*
 * Turns a per-item contentType function into an index lookup over items.
 */
package com.seldetix.app.feature.category

private class SubContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
