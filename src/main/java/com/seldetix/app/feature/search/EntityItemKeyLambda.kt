/*
 * Turns an item key function into an index key function through items[index].
 */
package com.seldetix.app.feature.search

internal class EntityItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
