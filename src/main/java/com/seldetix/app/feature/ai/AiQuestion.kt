/*
 * Holds a question's key, text and list of option strings.
 */
package com.seldetix.app.feature.ai

data class AiQuestion(val key: String, val text: String, val options: List<String>)
