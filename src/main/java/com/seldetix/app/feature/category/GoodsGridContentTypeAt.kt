/*
 * Maps an index to the content type of the item stored there.
 */
package com.seldetix.app.feature.category

internal class GoodsGridContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
