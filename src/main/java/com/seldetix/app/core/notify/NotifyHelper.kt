/*
 * Posts local system notifications that open NotifyRouterActivity with the message type, target id
 * and extension string as extras. show first asks canNotifyReason for a blocking reason and
 * returns it unchanged. Otherwise it ensures the channels exist, derives a notification id from
 * the type and target, adds a large icon loaded synchronously and posts the notification. The icon
 * comes from an optional URL through Coil within a 3-second limit, with the logo drawable rendered
 * into a bitmap as the fallback.
 */
package com.seldetix.app.core.notify

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.seldetix.app.NotifyRouterActivity
import com.seldetix.app.R
import com.seldetix.app.core.util.imgUrl

import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.math.abs

/**
 * 通用本地 push 通知单例。
 *
 * 设计要点：
 * - 通知 ID = abs(msgType.hashCode() * 1000 + targetId % 1000)，同一类型同一目标多次推送会"原地更新"
 * - payload 走 Intent extras，PendingIntent flag `FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT`
 */
object NotifyHelper {

    /** 可发送返回 true；跳过原因见 canNotifyReason（null = 可发送） */
    fun canNotify(ctx: Context, msgType: String): Boolean = canNotifyReason(ctx, msgType) == null

    /**
     * Checks run in order, and the first failure is returned: the app's per-type switch, then the
     * Android 13+ POST_NOTIFICATIONS runtime permission, then the app-wide system toggle.
     */
    fun canNotifyReason(ctx: Context, msgType: String): String? {
        if (!NotifyPrefs.enabled(ctx, msgType)) return "switch_off"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) return "no_post_permission"
        }
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return "system_notify_disabled"
        return null
    }

    /**
     * 显示一条本地通知。
     * @param msgType system/promotion/order/chat
     * @param targetId 后端目标主键（订单 id / 商户 id）
     * @param targetExt 落地扩展（如 promotion 的 H5 url）
     * @param title 通知标题
     * @param content 通知正文（也用 BigTextStyle 完整展示）
     * @return 不能发的原因，null 表示已发送
     */
    fun show(
        ctx: Context,
        msgType: String,
        targetId: Long,
        targetExt: String,
        title: String,
        content: String,
        imageUrl: String = "",
    ): String? {
        canNotifyReason(ctx, msgType)?.let { return it }

        // ensure runs on every post so the channel exists before notify; below O it returns at
        // once.
        NotifyChannels.ensure(ctx)

        // Only the last three digits of targetId count, and Int multiplication wraps before abs.
        // For example, targetId 12345 adds 345, so targets 345, 2345 and 12345 of the same type
        // share one id and replace each other.
        val notifyId = (abs(msgType.hashCode() * 1000 + (targetId % 1000).toInt()))
        val deepIntent = Intent(ctx, NotifyRouterActivity::class.java).apply {
            putExtra("msg_type", msgType)
            putExtra("target_id", targetId)
            putExtra("target_ext", targetExt)
            // PendingIntent matching ignores extras but compares data, so a distinct URI for each
            // type and id keeps the intents of different notifications apart, along with the
            // notifyId request code.
            data = Uri.parse("arzu://notify/$msgType/$notifyId")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of a matching existing PendingIntent with
        // these values. FLAG_IMMUTABLE meets the Android 12+ rule that every PendingIntent
        // declares its mutability.
        val pi = PendingIntent.getActivity(
            ctx, notifyId, deepIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val b = NotificationCompat.Builder(ctx, NotifyChannels.of(msgType))
            // 小图标用矢量 logo；大图标见 loadLargeIcon
            .setSmallIcon(R.drawable.ic_notify_logo)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setAutoCancel(true)
            .setContentIntent(pi)
            // 品牌色 + setColorized
            .setColor(ContextCompat.getColor(ctx, R.color.brand))
            .setColorized(true)

        // 大图标：有图用图片，无图用 logo
        loadLargeIcon(ctx, msgType, imageUrl)?.let { b.setLargeIcon(it) }

        // 订单/商户消息用 High priority，其它用 Default
        b.priority = when (msgType) {
            "order", "chat" -> NotificationCompat.PRIORITY_HIGH
            else -> NotificationCompat.PRIORITY_DEFAULT
        }
        // setDefaults and priority only take effect before O; on O and later, the channel's
        // importance, sound and vibration apply instead.
        b.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)

        // 订单/聊天：设置分类并在锁屏公开显示
        if (msgType == "order" || msgType == "chat") {
            // "msg" and "status" are the string values of the message and status notification
            // categories.
            b.setCategory(if (msgType == "chat") "msg" else "status")
            b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        // Post failures are only logged, and null is still returned, so the caller sees them as
        // sent.
        try {
            NotificationManagerCompat.from(ctx).notify(notifyId, b.build())
        } catch (e: Throwable) {
            NotifyLog.log(ctx, "notify post fail: ${e.javaClass.simpleName} ${e.message}")
        }
        return null
    }

    /**
     * 大图标：有 imageUrl 时用 Coil 拉图（3s 超时）；无图或拉取失败用 logo。
     */
    private fun loadLargeIcon(ctx: Context, msgType: String, imageUrl: String): Bitmap? {
        // An empty URL skips the network. The raw value goes through imgUrl before loading, and a
        // failed load falls through to the logo.
        if (imageUrl.isNotEmpty()) downloadBitmap(ctx, imgUrl(imageUrl))?.let { return it }
        return drawableToBitmap(ContextCompat.getDrawable(ctx, R.drawable.ic_notify_logo))
    }

    /** Coil 拉图的同步阻塞包装；失败或超时返回 null */
    private fun downloadBitmap(ctx: Context, url: String): Bitmap? = runBlocking {
        // runBlocking holds the caller's thread. On timeout, withTimeoutOrNull yields null, and
        // runCatching turns load errors into null as well.
        withTimeoutOrNull(3000L) {
            runCatching {
                val loader: ImageLoader = ImageLoader(ctx)
                // Hardware bitmaps cannot be drawn into the software Canvas in drawableToBitmap,
                // so they are turned off here.
                val req = ImageRequest.Builder(ctx).data(url).allowHardware(false).build()
                val result = loader.execute(req)
                (result as? SuccessResult)?.drawable?.let { drawableToBitmap(it) }
            }.getOrNull()
        }
    }

    private fun drawableToBitmap(d: Drawable?): Bitmap? {
        d ?: return null
        // A BitmapDrawable hands back its own bitmap and is not redrawn.
        if (d is BitmapDrawable) return d.bitmap
        // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, are drawn at
        // 96×96 px.
        val w = if (d.intrinsicWidth > 0) d.intrinsicWidth else 96
        val h = if (d.intrinsicHeight > 0) d.intrinsicHeight else 96
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        d.setBounds(0, 0, canvas.width, canvas.height)
        d.draw(canvas)
        return bmp
    }
}
