/*
 * A key function that returns null for any item.
 */
package com.seldetix.app.feature.favorite

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
