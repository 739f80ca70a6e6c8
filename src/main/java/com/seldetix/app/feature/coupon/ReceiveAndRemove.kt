/*
 * Claims a coupon, then shows a success toast and removes it from the center list; on any
 * exception, only the exception's message is toasted and the list is left unchanged.
 */
package com.seldetix.app.feature.coupon

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal suspend fun receiveAndRemove(app: App, coupon: JsonObject, center: MutableState<List<JsonObject>>) {
    try {
        call { receiveCoupon(app, coupon) }
        app.toast(tt("receive_ok"))
        // Assigning a new filtered list triggers recomposition and drops every entry whose i("id")
        // equals the coupon's.
        center.value = center.value.filterNot { it.i("id") == coupon.i("id") }
    } catch (e: Exception) {
        app.toast(e.message.orEmpty())
    }
}
