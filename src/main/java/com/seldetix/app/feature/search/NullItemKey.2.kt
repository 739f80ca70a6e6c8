package com.seldetix.app.feature.search

/**
 * Maps every value to null, ignoring the argument entirely.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") value: Any?): Any? = null
}
