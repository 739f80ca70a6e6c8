/*
 * Maps a lazy-list index to the content type of the item at that index.
 */
package com.seldetix.app.feature.ai

// items(contentType=)：按下标取出条目，再交给 contentType lambda 计算槽型
class ItemsContentTypeLambda<T>(private val contentType: (T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // index must lie within items.
        return contentType(items[index])
    }
}
