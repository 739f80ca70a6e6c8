/*
 * Runs one background poll per WorkManager invocation. When the session is logged in, it promotes
 * itself to a silent foreground notification, calls NotifyPoller.doPoll and logs start, end or
 * failure to NotifyLog. A logged-out session returns success, so the periodic job keeps its
 * schedule without retrying. Any thrown error returns retry and leaves the backoff to WorkManager.
 */
package com.seldetix.app.core.notify

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.seldetix.app.App
import com.seldetix.app.R
import com.seldetix.app.core.i18n.tt

/**
 * 周期轮询 Worker：已登录时以静音前台通知运行一次 NotifyPoller.doPoll，失败则 retry。
 */
class NotifyWorker(ctx: Context, p: WorkerParameters) : CoroutineWorker(ctx, p) {

    override suspend fun doWork(): Result {
        // 未登录不拉消息
        val app = App.get()
        if (!app.session.isLogin) {
            NotifyLog.log(applicationContext, "worker skip:not_login")
            return Result.success()
        }
        return try {
            // Foreground is set before polling, so the ongoing minimum-priority notification on
            // the BG channel is shown for the whole poll.
            setForeground(buildForegroundInfo())
            NotifyLog.log(applicationContext, "worker run start")
            NotifyPoller.doPoll(app)
            NotifyLog.log(applicationContext, "worker run done")
            Result.success()
        } catch (e: Throwable) {
            NotifyLog.log(applicationContext, "worker run fail: ${e.javaClass.simpleName} ${e.message}")
            Result.retry()
        }
    }

    private fun buildForegroundInfo(): ForegroundInfo {
        val n = NotificationCompat.Builder(applicationContext, NotifyChannels.BG)
            .setSmallIcon(R.drawable.ic_notify_system)
            .setContentTitle("Arzu")
            .setContentText(tt("checking_new_msg"))
            .setOngoing(true).setSilent(true).setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
        // From API 29 the ForegroundInfo carries the data-sync service type; older versions use
        // the two-argument form.
        return if (Build.VERSION.SDK_INT >= 29)
            ForegroundInfo(FG_NOTIF_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else ForegroundInfo(FG_NOTIF_ID, n)
    }

    companion object {
        /**
         * A fixed id makes every run reuse the same foreground notification slot.
         */
        private const val FG_NOTIF_ID = 41001
    }
}
