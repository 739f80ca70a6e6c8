/*
 * Polls the server for unread counts and new list entries and stores the combined count on App.
 * For anything new, it shows a notification through NotifyHelper and, when an activity is in
 * front, an in-app banner. poll guards against overlapping and too-frequent runs before it
 * launches doPoll. doPoll compares the chat count and both lists against cursors kept in
 * NotifyPrefs, and feed and post turn each new entry into a notification.
 */
package com.seldetix.app.core.notify

import android.content.Intent
import com.seldetix.app.App
import com.seldetix.app.NotifyRouterActivity
import com.seldetix.app.R
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.objs
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * 消息轮询：读应用内可读、可清的两个未读数（chat/unread、message/unreadCount，data 为 {"count":n}）
 * 之和写入 App.unreadCount；chat 未读数上涨、或 message/list、notification/list 出现游标之后的新条目时发通知。
 * 首次运行只记游标不提醒。
 */
object NotifyPoller {
    /**
     * Set while a poll is in flight; compareAndSet lets only one caller start a run.
     */
    private val running = AtomicBoolean(false)
    /**
     * Written in finally, so a failed run also starts the 5-second wait.
     */
    @Volatile private var lastRun = 0L

    /** 在 App.scope 中拉取一次；非 immediate 时距上次不足 5 秒则跳过，正在拉取时也跳过 */
    fun poll(immediate: Boolean = false) {
        val app = App.get()
        if (!app.session.isLogin || (!immediate && System.currentTimeMillis() - lastRun < 5_000)) return
        if (!running.compareAndSet(false, true)) return
        app.scope.launch {
            try { doPoll(app) } catch (e: Exception) {
                NotifyLog.log(app, "poll fail: ${e.javaClass.simpleName} ${e.message}")
            } finally { lastRun = System.currentTimeMillis(); running.set(false) }
        }
    }

    /** 失败时抛出（Worker 据此 retry） */
    suspend fun doPoll(app: App) {
        val chat = call { app.net.api.chatUnread(q()) }
        val n = chat.i("count")
        app.unreadCount = n + call { app.net.api.messageUnreadCount(q()) }.i("count")
        // chat: {"count", "merchant_id", "shop_name", "content"}; -1 = 首次，只记录
        val last = NotifyPrefs.lastChatUnread(app)
        // last is -1 on the first run, so no chat notification fires until a baseline is stored;
        // for example, last 2 and n 5 give one notification.
        if (last >= 0 && n > last) {
            val shop = chat.s("shop_name")
            post(app, "chat", chat.l("merchant_id"), shop, shop.ifEmpty { tt("app_name") }, chat.s("content"), "")
        }
        // Stored even when the count drops, so a later rise from the lower value notifies again.
        NotifyPrefs.setLastChatUnread(app, n)
        feed(app, "system", call { app.net.api.messageList(q("page" to 1, "limit" to 20)) }.objs)
        feed(app, "promotion", call { app.net.api.notificationList(q("page" to 1, "limit" to 20)) }.objs)
    }

    /**
     * 条目: id, create_time, type (system|promotion|order|update，缺省为 cursor), target_id, target_ext, title, content, image。
     * 游标为 0（从未拉过）时只记游标；之后至少为 1。
     */
    private fun feed(app: App, cursor: String, items: List<JsonObject>) {
        val last = NotifyPrefs.lastKey(app, cursor)
        val fresh = items.filter { NotifyPrefs.siteOf(it) > last }.sortedBy { NotifyPrefs.siteOf(it) }
        if (last > 0) fresh.forEach { m ->
            val type = m.s("type").takeIf { it in NotifyPrefs.TYPES } ?: cursor
            post(app, type, m.l("target_id"), m.s("target_ext"), m.s("title"), m.s("content"), m.s("image"))
        }
        // When last is 0 and the list is empty, storing at least 1 still marks this cursor as
        // started, so later runs post new items.
        NotifyPrefs.setLastKey(app, cursor, maxOf(1L, fresh.maxOfOrNull { NotifyPrefs.siteOf(it) } ?: 0L))
    }

    /** 系统通知；有 Activity 在前台时再加一条应用内横幅，点击同通知一样经 NotifyRouterActivity 跳转 */
    private fun post(app: App, type: String, id: Long, ext: String, title: String, content: String, image: String) {
        // A null result from NotifyHelper.show is logged as "posted"; any other returned text is
        // logged as it is.
        NotifyLog.log(app, "notify $type#$id: ${NotifyHelper.show(app, type, id, ext, title, content, image) ?: "posted"}")
        // With no foreground activity, only the NotifyHelper notification is shown.
        val a = app.currentActivity ?: return
        // The banner is skipped for types turned off in NotifyPrefs.
        if (!NotifyPrefs.enabled(app, type)) return
        val icon = when (type) {
            "chat" -> R.drawable.ic_notify_chat
            "order" -> R.drawable.ic_notify_order
            "promotion" -> R.drawable.ic_notify_promotion
            "update" -> R.drawable.ic_notify_update
            else -> R.drawable.ic_notify_system
        }
        // Moved onto the activity's UI thread, because post is called from the polling coroutine.
        a.runOnUiThread {
            NotifyBanner(a).show(title, content, icon) {
                a.startActivity(Intent(a, NotifyRouterActivity::class.java).putExtra("msg_type", type)
                    .putExtra("target_id", id).putExtra("target_ext", ext))
            }
        }
    }
}
