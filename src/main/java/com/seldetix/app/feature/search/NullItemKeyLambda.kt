/*
 * Key function that ignores its item and always returns null.
 */
package com.seldetix.app.feature.search

internal object NullItemKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
