/*
 * Maps an index to the key of the item stored there.
 */
package com.seldetix.app.feature.category

internal class GoodsGridKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
