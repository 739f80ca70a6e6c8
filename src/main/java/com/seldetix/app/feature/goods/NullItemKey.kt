/*
 * Key function that ignores its argument and always returns null.
 */
package com.seldetix.app.feature.goods

object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }

}
