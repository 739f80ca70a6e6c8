/*
 * Handles boot-completed, package-replaced and both quick-boot broadcasts by logging the action
 * and calling NotifyScheduler.schedule; other actions do nothing.
 */
package com.seldetix.app.core.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 开机自启：QUICKBOOT_POWERON / BOOT_COMPLETED / MY_PACKAGE_REPLACED 都触发，
 * 收到后记日志并重新安排定时检查。
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "android.intent.action.QUICKBOOT_POWERON",   // HTC / 部分 OEM 快启
            "com.htc.intent.action.QUICKBOOT_POWERON" -> {
                // The application context is passed on because the receiver's own context is only
                // meant for the duration of onReceive.
                NotifyLog.log(context.applicationContext, "boot receiver: ${intent.action}")
                NotifyScheduler.schedule(context.applicationContext)
            }
        }
    }
}
