/*
 * Submits a review for the goods in ri with the current score and content, holding sending true
 * during the request and clearing reviewItem after success.
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

/* ---------- DETAIL SCREEN ---------- */
// 提交评价：请求期间置 sending，成功后关闭评价项，失败时提示错误信息
private class ReviewSubmitAction(
    private val app: App,
    private val sending: androidx.compose.runtime.MutableState<Boolean>,
    private val ri: JsonObject,
    private val score: androidx.compose.runtime.MutableState<Int>,
    private val content: androidx.compose.runtime.MutableState<String>,
    private val reviewItem: androidx.compose.runtime.MutableState<JsonObject?>
) {
    suspend operator fun invoke() {
        sending.value = true
        try {
            call {
                // Content is trimmed, and blank text is sent as null rather than an empty string.
                app.submitReview(ri.i("order_id"), ri.i("goods_id"), score.value, content.value.trim().takeIf { t -> t.isNotEmpty() })
            }
            app.toast(tt("submit_ok"))
            reviewItem.value = null
        } catch (e: Exception) {
            app.toast(e.message ?: "")
        }
        // This reset runs after both success and a caught Exception, so sending ends false in
        // either case.
        sending.value = false
    }
}
