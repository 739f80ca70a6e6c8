/*
 * Turns a per-message key function into one that takes a list index instead.
 */
package com.seldetix.app.feature.chat

import com.google.gson.JsonObject

class ChatMsgItemKeyLambda(
    private val key: Function1<JsonObject, Any>,
    private val items: List<JsonObject>
) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // The index must lie within items.
        return key(items[index])
    }
}
