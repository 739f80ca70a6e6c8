package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 未登录时跳转到登录页并返回 false */
private fun requireLogin(app: App, controller: NavHostController): Boolean {
    if (app.profile == null) { controller.navigate("login"); return false }
    return true
}

/** 应用输入框中的关键词，并从第一页重新加载店铺信息与商品列表 */
private fun doSearch(
    scope: CoroutineScope,
    appliedKeyword: MutableState<String>,
    keywordInput: MutableState<String>,
    page: MutableIntState,
    app: App,
    id: String,
    shop: MutableState<JsonObject?>,
    hotSearch: MutableState<List<JsonObject>>,
    categories: MutableState<List<JsonObject>>,
    loading: MutableState<Boolean>,
    catId: MutableIntState,
    list: MutableState<List<JsonObject>>,
    hasMoreList: MutableState<Boolean>,
) {
    // Compares against the trimmed input, so "shoes " after "shoes" triggers no reload. Only a
    // changed keyword resets paging and refetches.
    if (appliedKeyword.value == keywordInput.value.trim()) return
    appliedKeyword.value = keywordInput.value.trim()
    // Reset before the coroutine starts, so the goods request always asks for the first page of
    // the new keyword.
    page.intValue = 1
    scope.launch {
        // 店铺信息刷新失败不影响商品列表加载
        try {
            loadShop(app, id, appliedKeyword, shop, hotSearch, categories)
        } catch (e: Exception) {}
        // Runs only after loadShop has returned or thrown, so the two requests never overlap.
        loadGoods(id, loading, page, catId, appliedKeyword, app, list, hasMoreList, true)
    }
}

@Composable
private fun ShopTopTab(current: String, tab: String, label: String, onClick: () -> Unit) {
    val selected = current == tab
    Column(Modifier.clickable(onClick = onClick).padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Alpha 0xBF is 191/255, about 75% opaque white.
        Text(label, color = if (selected) Color.White else Color(0xBFFFFFFF), fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
        Spacer(Modifier.height(4.dp))
        // The bar is always laid out and only turns transparent, so tabs keep the same height
        // whether selected or not.
        Box(Modifier.width(30.dp).height(3.dp).clip(RoundedCornerShape(2.dp))
            .background(if (selected) Color.White else Color.Transparent))
    }
}
