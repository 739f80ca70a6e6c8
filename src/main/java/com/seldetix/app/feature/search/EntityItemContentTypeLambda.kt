/*
 * Turns an item-based contentType function into an index-based one through items[index].
 */
package com.seldetix.app.feature.search

internal class EntityItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
