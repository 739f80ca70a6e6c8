/*
 * Keeps per-channel notification switches and message cursors in a private SharedPreferences file.
 * Switches sit under on_<type> and default to on, with order pinned on in every read and write
 * path. Cursors sit under last_<type> and only move forward, while the chat unread count uses -1
 * for unset. resetForVersion clears cursors once per new version and leaves the switches alone.
 */
package com.seldetix.app.core.notify

import android.content.Context
import android.content.SharedPreferences
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.l
import com.google.gson.JsonObject

/**
 * 通知开关 + 消息游标持久化。
 * 游标 = 各消息通道已处理的最大 id/时间戳。
 * order 强制开启，不可关闭。
 */
object NotifyPrefs {
    private const val FILE = "arzu_notify"

    val TYPES = listOf("system", "promotion", "order", "chat", "update")

    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    private fun key(msgType: String) = "on_$msgType"

    // ===== 各通道开关（默认开；order 强制开）=====
    fun enabled(ctx: Context, msgType: String): Boolean {
        if (msgType == "order") return true
        return sp(ctx).getBoolean(key(msgType), true)
    }

    /** 仅改本机偏好（立即生效） */
    fun setEnabled(ctx: Context, msgType: String, on: Boolean) {
        if (msgType == "order") return  // order 强制开，不允许关
        sp(ctx).edit().putBoolean(key(msgType), on).apply()
    }

    /** 用服务端结果刷新本机开关。order 恒为 true；其余通道仅在服务端返回 `<type>_on` 时更新 */
    fun syncFromServer(ctx: Context, o: JsonObject) {
        sp(ctx).edit().run {
            putBoolean(key("order"), true)
            TYPES.filter { it != "order" }.forEach { t ->
                val k = "${t}_on"
                // Only channels whose <type>_on key is present in the object are written; channels
                // without that key keep their local value.
                if (o.has(k)) putBoolean(key(t), o.b(k))
            }
            apply()
        }
    }

    // ===== 各通道已处理的最大「站点 id/时间戳」，只增不减 =====
    fun lastKey(ctx: Context, msgType: String): Long = sp(ctx).getLong("last_$msgType", 0L)

    fun setLastKey(ctx: Context, msgType: String, v: Long) {
        // Values not greater than the stored one are ignored, e.g. stored 500 with v 300 keeps
        // 500; the first call compares against the default 0.
        if (v > lastKey(ctx, msgType)) sp(ctx).edit().putLong("last_$msgType", v).apply()
    }

    // ===== chat：上次记录的未读数（-1 = 未记录）=====
    fun lastChatUnread(ctx: Context): Long = sp(ctx).getLong("last_chat_unread", -1L)

    fun setLastChatUnread(ctx: Context, v: Int) =
        sp(ctx).edit().putLong("last_chat_unread", v.toLong()).apply()

    /** 版本变更时清空各通道游标并以「vc_seen」记录版本。只删「last_」前缀的键，不动开关 on_* */
    @Suppress("unused")
    fun resetForVersion(ctx: Context, vc: Long) {
        val p = sp(ctx)
        // Returns early when this version is already recorded, so repeated calls with the same
        // version clear the cursors only once.
        if (p.getLong("vc_seen", -1) == vc) return
        p.edit().run {
            TYPES.forEach { remove("last_$it") }
            remove("last_chat_unread")
            putLong("vc_seen", vc)
            apply()
        }
    }

    /** 某条消息的游标值：取 id 与 create_time 中较大者 */
    fun siteOf(msg: JsonObject): Long {
        val id = msg.l("id")
        val ct = msg.l("create_time")
        // The larger value wins, so a message whose create_time exceeds its id is tracked by
        // create_time.
        return maxOf(id, ct)
    }
}
