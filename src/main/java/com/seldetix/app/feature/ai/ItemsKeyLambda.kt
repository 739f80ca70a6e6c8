package com.seldetix.app.feature.ai

// items(key=)：按下标取出条目，再交给 key lambda 计算 key
class ItemsKeyLambda<T>(private val key: (T) -> Any, private val items: List<T>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // The index must be within items, or the list lookup throws.
        return key(items[index])
    }
}
