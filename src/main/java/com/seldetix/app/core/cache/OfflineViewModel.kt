/*
 * Derives a list screen's UI state from a cached row and a private network phase, refetching when
 * needed. A subclass calls start once, which launches three coroutines in viewModelScope: one
 * combines the cache flow with the phase into state, one watches connectivity, and one runs the
 * first fetch. Fetch results reach the screen only through the cache flow; runFetch itself only
 * moves the phase and the tick.
 */
package com.seldetix.app.core.cache

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldetix.app.App
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * 列表页离线优先基类:
 * - 调用 [start] 时订阅本地缓存 -> 有缓存即展示缓存数据(无网可用);
 * - 有缓存时直接展示缓存,同时后台静默刷新;
 * - 拉取失败/网络断:有缓存 -> 展示缓存 + 非阻断提示;无缓存 -> 显示重试;
 * - 网络恢复:自动重拉。
 *
 * 子类只需调用 [start],传入缓存 Flow、解码、以及拉取函数(拉取结果需写回缓存)。
 */
abstract class OfflineViewModel<T>(protected val app: App) : ViewModel() {

    /**
     * Guards start so that repeated calls launch no duplicate collectors or fetches.
     */
    private var started = false
    private val phase = MutableStateFlow(NetPhase.LOADING)
    private val _state = MutableStateFlow(OfflineUiState<T>())
    val state: StateFlow<OfflineUiState<T>> = _state.asStateFlow()

    /** 手动刷新或网络恢复后的拉取结束时 +1(无论成败),观察者可用它触发重读 */
    private val _tick = MutableStateFlow(0)
    val tick: StateFlow<Int> = _tick.asStateFlow()

    /**
     * Stays null until start, so refresh called earlier returns at once without changing phase or
     * tick.
     */
    private var fetchFn: (suspend () -> Unit)? = null

    /**
     * @param cache  本资源的缓存流(元素可空)
     * @param decode 缓存 -> 数据
     * @param fetch  网络拉取实现(成功时应把数据写回缓存,失败抛异常)
     */
    protected fun start(cache: Flow<CacheRow?>, decode: (String) -> T?, fetch: suspend () -> Unit) {
        if (started) return
        started = true
        fetchFn = fetch

        viewModelScope.launch {
            // Any emission from either side rebuilds the whole state.
            combine(cache, phase) { row: CacheRow?, ph: NetPhase -> build(row, ph, decode) }
                .collect { _state.value = it }
        }
        // 网络恢复:离线->在线 时重拉
        viewModelScope.launch {
            // Seeded with the current status so that only a real offline-to-online change triggers
            // a refetch.
            var prev = app.netMonitor.isOnline()
            app.netMonitor.onlineFlow.collect { online ->
                if (!prev && online) runFetch(bumpTick = true)
                prev = online
            }
        }
        // 首次拉取(有缓存则后台刷新,无缓存则主加载)
        viewModelScope.launch { runFetch(bumpTick = false) }
    }

    /** 手动刷新,结束后 tick +1 */
    suspend fun refresh() = runFetch(bumpTick = true)

    private suspend fun runFetch(bumpTick: Boolean) {
        val fetch = fetchFn ?: return
        // 已有缓存时静默刷新(不阻断),无缓存时才显示主加载态
        if (_state.value.data == null) phase.value = NetPhase.LOADING
        try {
            fetch()
            phase.value = NetPhase.SUCCESS
        } catch (e: Exception) {
            phase.value = NetPhase.FAILED
        }
        if (bumpTick) _tick.value = _tick.value + 1
    }

    private fun build(row: CacheRow?, ph: NetPhase, decode: (String) -> T?): OfflineUiState<T> {
        // A decode that throws or returns null counts as no data.
        val data = row?.let { runCatching { decode(it.data) }.getOrNull() }
        val isStale = row != null && isExpired(row.updatedAt)
        // For example, an undecodable row plus FAILED gives the blocking retry state, and SUCCESS
        // with no data gives loading false.
        return when {
            // 有数据可展示(含旧缓存):正常展示,失败时仅非阻断提示
            data != null -> OfflineUiState(
                data,
                false,
                ph == NetPhase.FAILED,
                ph == NetPhase.FAILED && isStale,
                false
            )
            // 完全无缓存 + 拉取失败 -> 阻断重试
            ph == NetPhase.FAILED -> OfflineUiState(null, false, true, false, true)
            // 加载中
            else -> OfflineUiState(loading = ph == NetPhase.LOADING)
        }
    }
}
