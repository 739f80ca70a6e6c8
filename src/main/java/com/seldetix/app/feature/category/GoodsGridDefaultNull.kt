/*
 * Supplies a function that maps any item, including null, to null.
 */
package com.seldetix.app.feature.category

internal object GoodsGridDefaultNull : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
