package com.seldetix.app.feature.category

import kotlin.jvm.internal.Lambda

internal class GoodsGridContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Lambda<Any?>(1), (Int) -> Any? {
  /**
   * Same lookup as the key mapping, except the content type may be null.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
