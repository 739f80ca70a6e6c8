package com.seldetix.app.feature.order

import com.google.gson.JsonObject

/**
 * CheckoutBus giữ tạm giá trị `picked` trong bộ nhớ để các màn hình
 * trong cùng phiên có thể trao đổi với nhau.
 */
object CheckoutBus {
    /**
     * Null until a screen assigns it; it is held only in memory.
     */
    var picked: JsonObject? = null
}
