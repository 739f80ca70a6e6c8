/*
 * Adapts a content type function that takes an element into one that takes an index into the fixed
 * list.
 */
package com.seldetix.app.feature.search

private class ItemContentTypeLambda(
    private val itemContentType: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = itemContentType(list[index])
}
