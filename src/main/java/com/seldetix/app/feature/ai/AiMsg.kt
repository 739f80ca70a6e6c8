package com.seldetix.app.feature.ai

/**
 * 一条消息。
 */
data class AiMsg(
    val id: Long,
    val role: String,
    val type: String,
    val content: String,
    val intro: String = "",
    val quizId: String = "",
    val questions: List<AiQuestion> = emptyList(),
    val answers: Map<String, String> = emptyMap(),
    val products: List<AiProduct> = emptyList(),
    val actions: List<AiAction> = emptyList(),
    val keyword: String = "",
    val fallback: Boolean = false,
    val imageUrl: String = "",
)
