package com.seldetix.app.feature.category

import kotlin.jvm.internal.Lambda

internal class GoodsGridKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Lambda<Any>(1), (Int) -> Any {
  /**
   * Maps a list position to its item's key; an index outside items throws.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
