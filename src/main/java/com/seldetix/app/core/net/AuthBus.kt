/*
 * Single global callback slot; @Volatile makes updates visible across threads.
 */
package com.seldetix.app.core.net

/**
 * 授权失效回调总线。
 */
object AuthBus {
    @Volatile
    var onUnauthorized: (() -> Unit)? = null
}
