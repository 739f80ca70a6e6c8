/*
 * Maps a list index to the key computed from that list element.
 */
package com.seldetix.app.feature.search

private class ItemKeyLambda(
    private val itemKey: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = itemKey(list[index])
}
