/*
 * Shows one in-app card at a time that slides down over the activity's content frame, hides itself
 * after a delay, and on tap runs a callback and then hides. The banner field tracks the attached
 * card. show removes any existing card at once before adding a new one. hide slides the current
 * card up and detaches it when the animation ends. removeNow clears the field only if it still
 * points at that view, so a newer card is never lost.
 */
package com.seldetix.app.core.notify

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.seldetix.app.R

/**
 * 应用内"页面通知条"：从屏幕顶部滑入一条小卡片，
 * 显示图标 + 标题 + 一句描述，N 秒后自动消失；点一下执行 onClick 并收起。
 *
 * 用法：
 * ```
 * NotifyBanner(activity).show(title = "动态降价", desc = "你的奥德赛想要的车型降价 5 万", duration = 4000)
 * ```
 */
class NotifyBanner(private val activity: Activity) {

    private var banner: View? = null

    fun show(
        title: String,
        desc: String,
        iconRes: Int = R.drawable.ic_notify_chat,
        duration: Long = 4000,
        onClick: (() -> Unit)? = null,
    ) {
        banner?.let { removeNow(it) }   // 防堆叠
        // If there is no content frame, nothing is shown, but any previous card has already been
        // removed.
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val v = LayoutInflater.from(activity).inflate(R.layout.item_notify_banner, root, false)
        v.findViewById<ImageView>(R.id.banner_icon)!!.setImageResource(iconRes)
        v.findViewById<TextView>(R.id.banner_title)!!.text = title
        v.findViewById<TextView>(R.id.banner_desc)!!.text = desc

        // 顶部对齐
        val lp = (v.layoutParams as? FrameLayout.LayoutParams)
        // Gravity is set only when the root produced FrameLayout params; otherwise the card keeps
        // the layout's default position.
        lp?.gravity = Gravity.TOP

        // 起点：完全在屏外上方
        val startTranslation = -dp(300f)
        val endTranslation = dp(8f)        // 留 8dp 顶部 inset
        v.translationY = startTranslation

        v.setOnClickListener {
            onClick?.invoke()
            hide()
        }
        root.addView(v)
        banner = v

        ObjectAnimator.ofFloat(v, "translationY", startTranslation, endTranslation).apply {
            this.duration = 350
            start()
        }

        // duration is in milliseconds. Hides only this banner, not a newer one shown since.
        v.postDelayed({ if (banner === v) hide() }, duration)
    }

    fun hide() {
        val v = banner ?: return
        // Starts from the current translation, so hiding during the slide-in continues upward from
        // wherever the card is.
        val end = -dp(300f)
        ObjectAnimator.ofFloat(v, "translationY", v.translationY, end).apply {
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) { removeNow(v) }
            })
            start()
        }
    }

    private fun removeNow(v: View) {
        (v.parent as? ViewGroup)?.removeView(v)
        if (banner === v) banner = null
    }

    /**
     * Converts dp to pixels, e.g. 8dp at density 2.75 is 22px.
     */
    private fun dp(v: Float): Float = v * activity.resources.displayMetrics.density
}
