/*
 * Immutable question with key, text and options; the key indexes QuizCardState answers.
 */
package com.seldetix.app.feature.ai

data class QuestionUi(val key: String, val text: String, val options: List<String>)
