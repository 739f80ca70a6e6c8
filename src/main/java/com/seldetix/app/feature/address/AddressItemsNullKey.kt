/*
 * A function that ignores its argument and always returns null.
 */
package com.seldetix.app.feature.address

object AddressItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
