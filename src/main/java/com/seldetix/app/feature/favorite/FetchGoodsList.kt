/*
 * Fetches the first page of twelve goods, sorted by "new".
 */
package com.seldetix.app.feature.favorite

import com.seldetix.app.App
import com.seldetix.app.core.net.q

internal suspend fun fetchGoodsList(app: App) = app.net.api.goodsList(q("page" to 1, "limit" to 12, "sort" to "new"))
