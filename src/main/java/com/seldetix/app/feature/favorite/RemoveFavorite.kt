/*
 * Asks the API to remove a favorite, sending its goods_id through body.
 */
package com.seldetix.app.feature.favorite

import com.seldetix.app.App
import com.seldetix.app.core.net.body
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

internal suspend fun removeFavorite(app: App, f: JsonObject) =
    app.net.api.favoriteRemove(body("goods_id" to f.i("goods_id")))
