/*
 * A process-wide dark-mode flag held in Compose state, starting off, so composables reading it
 * recompose when it changes.
 */
package com.seldetix.app.core.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 暗色模式 — 用户可手动开关暗色。
 * 全局状态；此处提供运行时开关。
 */
object DarkMode {
    var enabled by mutableStateOf(false)
}
