package com.seldetix.app.feature.ai

// items 的默认 contentType：任何条目都返回 null
object ItemsDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        // Every item gets the same null content type, so all slots share one type.
        return null
    }
}
