package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.obj
import com.google.gson.JsonElement
import com.google.gson.JsonObject

@Suppress("CyclomaticComplexMethod", "TooGenericExceptionCaught")
private fun getShop(state: MutableState<JsonObject?>) = state.value
fun getHotGoods(state: MutableState<List<JsonObject>>) = state.value
fun getCategories(state: MutableState<List<JsonObject>>) = state.value
fun getGoods(state: MutableState<List<JsonObject>>) = state.value
fun getSearchText(state: MutableState<String>) = state.value
fun getCategoryId(state: MutableIntState) = state.intValue
fun getDraftKeyword(state: MutableState<String>) = state.value

private fun getAppliedKeyword(state: MutableState<String>) = state.value

private fun isBusy(state: MutableState<Boolean>) = state.value

private fun setBusy(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
fun getPage(state: MutableIntState) = state.intValue
fun hasMore(state: MutableState<Boolean>) = state.value
private fun setHasMore(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
fun isLoading(state: MutableState<Boolean>) = state.value
private fun setLoading(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
private fun isSheetOpen(state: MutableState<Boolean>) = state.value
fun setSheetOpen(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

suspend fun loadShop(
    app: App,
    merchantId: String,
    appliedKw: MutableState<String>,
    shop: MutableState<JsonObject?>,
    hotGoods: MutableState<List<JsonObject>>,
    categories: MutableState<List<JsonObject>>,
) {
    val r = call {
        val base = q("merchant_id" to merchantId, "limit" to 20)
        // The keyword is sent only when non-empty.
        val params = if (getAppliedKeyword(appliedKw).isNotEmpty()) base + ("keyword" to getAppliedKeyword(appliedKw)) else base
        app.net.api.shopHome(params)
    }
    setShop(shop, r.obj("shop"))
    setHotGoods(hotGoods, r.arr("hot_goods").filterIsInstance<JsonObject>())
    // Categories are read from the shop stored just above, so setShop must run first.
    setCategories(categories, getShop(shop)?.arr("categories")?.filterIsInstance<JsonObject>() ?: emptyList())
}

suspend fun loadGoods(
    merchantId: String,
    loading: MutableState<Boolean>,
    page: MutableIntState,
    categoryId: MutableIntState,
    keyword: MutableState<String>,
    app: App,
    goods: MutableState<List<JsonObject>>,
    hasMore: MutableState<Boolean>,
    reset: Boolean,
) {
    setLoading(loading, true)
    try {
        val p = HashMap<String, String>()
        p["merchant_id"] = merchantId
        p["page"] = getPage(page).toString()
        p["limit"] = "20"
        // A category id of 0 sends no category filter.
        if (getCategoryId(categoryId) != 0) p["category_id"] = getCategoryId(categoryId).toString()
        if (getAppliedKeyword(keyword).isNotEmpty()) p["keyword"] = getAppliedKeyword(keyword)
        val r = call { app.net.api.shopHome(p) }
        val list = r.obj("goods")?.arr("list")?.filterIsInstance<JsonObject>() ?: emptyList()
        val total = r.obj("goods")?.i("total") ?: 0
        // A reset replaces the list; otherwise the new page is appended to what is already shown.
        setGoods(goods, if (reset) list else getGoods(goods) + list)
        // Compares the accumulated list, so this must follow setGoods. With a total of 45 and
        // pages of 20, the third page brings the list to 45 and ends paging. A missing total
        // counts as 0.
        setHasMore(hasMore, getGoods(goods).size < total)
    } catch (_: Exception) {
        // 请求或解析失败时忽略，保持当前列表
    }
    // Also reached after a caught failure, so the loading flag clears while the list stays as it
    // was.
    setLoading(loading, false)
}
