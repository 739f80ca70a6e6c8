/*
 * Suspending wrapper that passes every argument straight to loadExtras, in the same order, and
 * adds no logic of its own.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject

suspend fun loadGoodsDetailExtras(
    goods: JsonObject?,
    app: App,
    id: String,
    favored: MutableState<Boolean>,
    reviews: MutableState<List<JsonObject>>,
    related: MutableState<List<JsonObject>>,
    guess: MutableState<List<JsonObject>>,
    langStore: LangStore,
    deliverAddr: MutableState<String>,
) {
    // Arguments are positional, so this order must match the parameters of loadExtras.
    loadExtras(goods, app, id, favored, reviews, related, guess, langStore, deliverAddr)
}
