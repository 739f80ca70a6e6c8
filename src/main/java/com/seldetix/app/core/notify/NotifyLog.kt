/*
 * Appends timestamped diagnostic lines to a file in app-private storage and reads the whole file
 * back, returning an empty string on absence or error; before each append, a file over 200 KiB is
 * cut to its last 100 KiB.
 */
package com.seldetix.app.core.notify

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 通知诊断日志：写到 filesDir/notify_log.txt。
 * 超过上限时只保留后一半内容。
 */
object NotifyLog {
    private const val FILE = "notify_log.txt"
    private const val MAX_BYTES = 200 * 1024
    private val df = SimpleDateFormat("MM-dd HH:mm:ss", Locale.US)

    @Synchronized
    fun log(ctx: Context, msg: String) {
        runCatching {
            val f = File(ctx.filesDir, FILE)
            if (f.exists() && f.length() > MAX_BYTES) {
                // The trim counts bytes, not lines, so the kept part can begin mid-line.
                val keep = f.readBytes().takeLast(MAX_BYTES / 2).toByteArray()
                f.writeBytes(keep)
            }
            f.appendText("${df.format(Date())} $msg\n")
        }
    }

    fun read(ctx: Context): String = runCatching {
        val f = File(ctx.filesDir, FILE)
        if (f.exists()) f.readText() else ""
    }.getOrDefault("")
}
