package com.seldetix.app.core.cache

/** 缓存行：原始 JSON 文本 + 写入时间（毫秒） */
data class CacheRow(val data: String, val updatedAt: Long)
