/*
 * Enqueues one named periodic WorkManager job that runs NotifyWorker every 15 minutes while a
 * network is connected, and logs the success or failure of the enqueue to NotifyLog.
 */
package com.seldetix.app.core.notify

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** 后台轮询调度：有网络时每 15 分钟运行一次 NotifyWorker。 */
object NotifyScheduler {
    const val UNIQUE_WORK = "notify_poll"

    /**
     * @param replace 为 true 时以 UPDATE 替换已有的唯一 work，否则 KEEP（幂等）
     */
    fun schedule(ctx: Context, replace: Boolean = false) {
        // WorkManager 可能抛异常，失败只记日志
        runCatching {
        // 15 minutes is the smallest periodic interval that WorkManager accepts.
        val req = PeriodicWorkRequestBuilder<NotifyWorker>(15L, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an existing notify_poll job and its timing untouched, so repeated calls are
        // harmless; UPDATE swaps this request in for the existing one.
        WorkManager.getInstance(ctx)
            .enqueueUniquePeriodicWork(UNIQUE_WORK, if (replace) ExistingPeriodicWorkPolicy.UPDATE
                                    else ExistingPeriodicWorkPolicy.KEEP, req)
        NotifyLog.log(ctx, "work scheduled(replace=$replace)")
        }.onFailure { NotifyLog.log(ctx, "work schedule failed: ${it.javaClass.simpleName} ${it.message}") }
    }
}
