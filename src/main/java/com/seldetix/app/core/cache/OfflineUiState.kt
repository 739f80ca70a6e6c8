/*
 * Generic screen state pairing possibly cached data with loading, offline, stale and error flags.
 */
package com.seldetix.app.core.cache

/**
 * The defaults describe the starting state: no data yet and still loading.
 */
data class OfflineUiState<T>(
    val data: T? = null,
    val loading: Boolean = true,
    val offline: Boolean = false,
    val stale: Boolean = false,
    val error: Boolean = false
)
