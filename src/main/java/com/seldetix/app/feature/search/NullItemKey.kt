/*
 * A key function that ignores its argument and always returns null.
 */
package com.seldetix.app.feature.search

private val NullItemKey: (Any) -> Any? = { null }
