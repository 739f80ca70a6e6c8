/*
 * Sends crash reports to the server, either launched on a background IO scope or run blocking on
 * the caller's thread. Both entry points go through doUpload, which builds the body from fresh
 * device info plus the trimmed message and stack. Any failure along either path is swallowed.
 */
package com.seldetix.app.core.crash

import android.os.Build
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 崩溃日志上报：采集设备信息，随报告一起上传。
 */
object CrashReporter {

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope, so later reports can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun collectDeviceInfo(): Map<String, String> {
        val ctx = App.get()
        var versionName = ""
        var versionCode = 0L
        // If the package lookup throws, the defaults stay and app_version becomes "(0)".
        runCatching {
            val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            versionName = pi.versionName ?: ""
            // API 28 and above read the long version code; older versions widen the deprecated int
            // code.
            versionCode = if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
        }
        return mapOf(
            "device_model" to (Build.MODEL ?: ""),
            "os_version"   to "Android ${Build.VERSION.RELEASE ?: ""} (API ${Build.VERSION.SDK_INT})",
            "app_version"  to "${versionName}(${versionCode})"
        )
    }

    /** 异步上报：发射即返回，失败静默忽略。 */
    fun report(type: Int, errorMessage: String, stackTrace: String) {
        scope.launch { runCatching { doUpload(type, errorMessage, stackTrace) } }
    }

    /**
     * 同步上报：在调用线程上阻塞地尝试一次上传，最多等待 2.5s，失败静默忽略。
     */
    fun reportSync(type: Int, errorMessage: String, stackTrace: String) {
        runCatching {
            // runBlocking holds the calling thread until the upload finishes or the timeout
            // cancels it.
            kotlinx.coroutines.runBlocking {
                // 硬上限 2.5s：超时返回 null
                kotlinx.coroutines.withTimeoutOrNull(2500) {
                    doUpload(type, errorMessage, stackTrace)
                }
            }
        }
    }

    /** 上传单条报告；堆栈截断到 512 KiB，错误信息截断到 1024 字符。 */
    private suspend fun doUpload(type: Int, errorMessage: String, stackTrace: String) {
        val ctx = App.get()
        val info = collectDeviceInfo()
        // The limit counts characters: 524288 = 512 × 1024, so a longer stack keeps only its first
        // 524288 chars.
        val trimmedStack = if (stackTrace.length > 512 * 1024) stackTrace.substring(0, 512 * 1024) else stackTrace
        val body: Map<String, Any?> = mapOf(
            "type"          to type,
            "device_model"  to info["device_model"],
            "os_version"    to info["os_version"],
            "app_version"   to info["app_version"],
            "error_message" to errorMessage.take(1024),
            "stack_trace"   to trimmedStack
        )
        call { ctx.net.api.appLogUpload(body) }
    }
}
