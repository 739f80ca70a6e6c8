/*
 * Models one chat message with its type, content and optional extra data.
 */
package com.seldetix.app.feature.chat

data class ChatMsg(
    val id: Long,
    val sender: Int,           // 1=我
    val type: ChatMsgType,
    val content: String,
    val extraData: String = "",
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * True only for sender 1.
     */
    val mine: Boolean get() = sender == 1
}
