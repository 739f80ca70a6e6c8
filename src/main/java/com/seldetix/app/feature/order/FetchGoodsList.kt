/*
 * Requests page 1 of the goods list from the app's API: twelve items with sort "new".
 */
package com.seldetix.app.feature.order

import com.seldetix.app.App
import com.seldetix.app.core.net.q

internal suspend fun fetchGoodsList(app: App) = app.net.api.goodsList(q(
    "page" to 1,
    "limit" to 12,
    "sort" to "new"
))
