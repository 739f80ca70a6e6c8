/*
 * Toggles following a shop on the server and patches the local shop JSON to match, then shows a
 * toast with the result.
 */
package com.seldetix.app.feature.goods

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal suspend fun toggleFollow(s: JsonObject, app: App, id: String) {
    try {
        val r = call { app.net.api.shopFollow(body("merchant_id" to (id.toIntOrNull() ?: 0))) }
        val f = r.b("followed")
        s.addProperty("is_followed", f)
        // Fans move by one in the direction of the returned state, floored at zero: 5 becomes 6 on
        // follow, and 0 stays 0 on unfollow.
        s.addProperty("fans_count", (s.i("fans_count") + if (f) 1 else -1).coerceAtLeast(0))
        app.toast(tt(if (f) "follow_ok" else "unfollow_ok"))
    } catch (e: Exception) {
        app.toast(e.message ?: "")
    }
}
