/*
 * Updates the flash-sale countdown text once per second, counting down from the goods' seckill end
 * time until it reaches zero.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableState
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.obj
import com.google.gson.JsonObject
import kotlinx.coroutines.delay

suspend fun countdownTick(goods: JsonObject?, countdown: MutableState<String>) {
    // 秒杀倒计时：按 seckill.end_time 到 0:0:0 结束，HH:MM:SS 展示；无有效结束时间时用默认时长
    val seckill = goods?.obj("seckill")
    // The fallback is 46391 seconds, used when there is no seckill object or end_time is not
    // positive.
    var left = 12*3600 + 53*60 + 11
    if (seckill != null) {
        val end = seckill.l("end_time")
        // end_time is compared with epoch seconds, and an end time already past is clamped to 0,
        // so 00:00:00 is shown once.
        if (end > 0) left = (end - System.currentTimeMillis() / 1000).toInt().coerceAtLeast(0)
    }
    while (left >= 0) {
        countdown.value = "%02d:%02d:%02d".format(left/3600, (left%3600)/60, left%60)
        delay(1000); left--
    }
}
