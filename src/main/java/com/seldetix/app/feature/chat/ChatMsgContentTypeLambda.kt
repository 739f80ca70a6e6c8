/*
 * Turns a per-message content-type function into one that takes a list index instead.
 */
package com.seldetix.app.feature.chat

import com.google.gson.JsonObject

class ChatMsgContentTypeLambda(
    private val contentType: Function1<JsonObject, Any?>,
    private val items: List<JsonObject>
) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside the bounds of items throws.
        return contentType(items[index])
    }
}
