package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.getObjs
import com.google.gson.JsonObject

/** 猜你喜欢: first page of the newest goods (best-effort; failures are ignored). */
internal suspend fun loadGuessList(app: App, guessList: MutableState<List<JsonObject>>) { runCatching { guessList.value = call { fetchGoodsList(app) }.getObjs() } }
