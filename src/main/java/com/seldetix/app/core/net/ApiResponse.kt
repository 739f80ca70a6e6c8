package com.seldetix.app.core.net

/** 后端统一响应体 */
data class ApiResponse<T>(
    val code: Int = -1,
    val msg: String? = null,
    val data: T? = null,
)
