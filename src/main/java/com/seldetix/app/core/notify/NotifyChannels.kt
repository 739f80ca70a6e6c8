/*
 * Registers the notification channels on Android O and later, and maps backend message types to
 * channel ids. ensure first compares a stored config version with CONFIG_VERSION and, on a
 * mismatch, deletes the older channels so they can be rebuilt with fresh settings. It then creates
 * two high-importance channels, three default-importance channels and one silent
 * minimum-importance channel. NotifyHelper calls of to pick the channel and ensure before every
 * post.
 */
package com.seldetix.app.core.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

/**
 * Notification channel 集中注册。
 *
 * Android O+ 通知渠道是用户可见并可单独屏蔽的开关，所有 channel 集中在这里。
 *
 * 幂等：channel id 不变就不会重复创建，可以每次启动都调用一次。
 */
object NotifyChannels {
    /** 订单类（高优先级，会响铃 + 横幅） */
    const val ORDER = "channel_order"

    /** 商户消息（高优先级，会响铃 + 横幅） */
    const val CHAT = "channel_chat"

    /** 系统通知（兜底分类） */
    const val SYSTEM = "channel_system"

    /** 应用更新（分类独立，用户可单独关闭） */
    const val UPDATE = "channel_update"

    /** 营销活动（分类独立，用户可单独屏蔽） */
    const val PROMOTION = "channel_promotion"

    /** 后台消息同步（静音通道） */
    const val BG = "channel_bg"

    /**
     * 把后端的 msgType 映射到对应 channel。未识别的兜底用 SYSTEM。
     */
    fun of(msgType: String): String = when (msgType) {
        "order" -> ORDER
        "chat" -> CHAT
        "update" -> UPDATE
        "promotion" -> PROMOTION
        else -> SYSTEM
    }

    fun ensure(ctx: Context) {
        // Channels do not exist below O, so there is nothing to register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        // 配置版本变化时删除旧 channel，按新配置重建（只跑一次）
        val prefs = ctx.getSharedPreferences("arzu_notify", Context.MODE_PRIVATE)
        // A fresh install reads 0, which never equals CONFIG_VERSION, so the delete pass also runs
        // then; deleting a channel that is absent is harmless, and any error is swallowed by
        // runCatching.
        val fromVer = prefs.getInt("channel_ver", 0)
        if (fromVer != CONFIG_VERSION) {
            // The deletion is needed because, once a channel exists, the system keeps its
            // importance, sound and vibration, and createNotificationChannel on the same id only
            // updates the name and description. BG is not in this list, so it keeps its settings
            // across version bumps.
            listOf(SYSTEM, PROMOTION, ORDER, CHAT, UPDATE).forEach {
                runCatching { nm.deleteNotificationChannel(it) }
            }
            // apply writes asynchronously, and the version is stored before the channels below are
            // recreated.
            prefs.edit().putInt("channel_ver", CONFIG_VERSION).apply()
        }

        // 通知声音
        val sound = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )
        val attrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // Each Triple holds the channel id, the user-visible name and the importance; the name is
        // also used as the description.
        listOf(
            // 高优先级：订单 / 聊天（响铃 + 横幅）
            Triple(ORDER, "订单更新", NotificationManager.IMPORTANCE_HIGH),
            Triple(CHAT, "商户消息", NotificationManager.IMPORTANCE_HIGH),
        ).forEach { (id, name, level) ->
            val ch = NotificationChannel(id, name, level).apply {
                description = name
                enableLights(true)
                lightColor = 0xFF2E7CF6.toInt()
                enableVibration(true)
                setSound(sound, attrs)
            }
            nm.createNotificationChannel(ch)
        }
        // 普通优先级：系统通知（会出声，不横幅）
        listOf(
            Triple(SYSTEM, "系统通知", NotificationManager.IMPORTANCE_DEFAULT),
            Triple(UPDATE, "App 更新", NotificationManager.IMPORTANCE_DEFAULT),
            Triple(PROMOTION, "优惠活动", NotificationManager.IMPORTANCE_DEFAULT),
        ).forEach { (id, name, level) ->
            val ch = NotificationChannel(id, name, level).apply {
                description = name
                enableLights(true)
                lightColor = 0xFF2E7CF6.toInt()
                enableVibration(true)
                setSound(sound, attrs)
            }
            nm.createNotificationChannel(ch)
        }
        // 后台消息同步：静音、无灯无振动、不显示角标
        val bgCh = NotificationChannel(BG, "后台消息同步", NotificationManager.IMPORTANCE_MIN).apply {
            description = "App 退到后台时定期检查新消息所需，不会响铃或弹窗"
            enableLights(false)
            enableVibration(false)
            // Passing a null sound clears the default notification sound that a new channel would
            // otherwise get.
            setSound(null, null)
            setShowBadge(false)
        }
        nm.createNotificationChannel(bgCh)
    }

    /** channel 配置版本——变化时删除旧 channel 重建 */
    private const val CONFIG_VERSION = 2
}
