/*
 * Builds each list key by passing the index and its item to key.
 */
package com.seldetix.app.feature.main

private class HomeCategoryKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
