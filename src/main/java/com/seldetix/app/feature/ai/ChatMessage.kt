package com.seldetix.app.feature.ai

/**
 * 一条对话消息。
 */
data class ChatMessage(
    val id: Long,
    val role: ChatRole,
    val type: ChatType = ChatType.TEXT,
    val text: String = "",
    val quiz: QuizCardState? = null,
    /** 商品列表 */
    val products: List<ProductUi> = emptyList(),
    val streaming: Boolean = false,
)
