package com.seldetix.app.feature.message

import androidx.compose.ui.graphics.Color

// 消息分组定义：key、emoji、label 与色调
internal data class GroupDef(val key: String, val emoji: String, val label: String, val tint: Color)
