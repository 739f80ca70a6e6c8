/*
 * Sends the goods id, selected SKU id and quantity to the cart-add API. Any exception becomes a
 * toast, and the SKU sheet then stays open.
 */
package com.seldetix.app.feature.goods

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject

/** 加入购物车：成功后刷新角标、标记购物车需刷新并关闭 SKU 弹层 */
suspend fun confirmSku(app: App, g: JsonObject, skuId: MutableIntState, num: MutableIntState, skuMode: MutableState<String>) {
    try {
        call {
            app.net.api.cartAdd(body("goods_id" to g.i("id"),
                "sku_id" to skuId.intValue, "num" to num.intValue))
        }
        // This runs only if call does not throw, so badges and the cart flag change only after a
        // successful add.
        app.refreshBadges(); app.cartDirty++
        app.toast(tt("add_ok")); skuMode.value = ""
    } catch (e: Exception) { app.toast(e.message ?: "error") }
}
