/*
 * Key function that returns null for every item it is given.
 */
package com.seldetix.app.feature.category

private object SubNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
