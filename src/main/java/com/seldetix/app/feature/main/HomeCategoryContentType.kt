package com.seldetix.app.feature.main

private class HomeCategoryContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    // Every item shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Still throws for an out-of-range index, matching the key lambda.
        items[index]
        return null
    }
}
