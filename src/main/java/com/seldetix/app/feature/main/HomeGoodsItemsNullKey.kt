package com.seldetix.app.feature.main

// Gives every row the same (null) content type.
internal object HomeGoodsItemsNullKey : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every row gets the same result.
     */
    override fun invoke(value: Any?): Nothing? = null
}
