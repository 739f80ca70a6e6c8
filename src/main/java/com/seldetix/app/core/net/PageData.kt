package com.seldetix.app.core.net

/** 分页数据包装 */
data class PageData<T>(
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 20,
    val list: List<T> = emptyList(),
)
