package com.seldetix.app.feature.ai

/** 快捷提问项 */
data class AiQuickItem(val zh: String, val ug: String, val emoji: String)
