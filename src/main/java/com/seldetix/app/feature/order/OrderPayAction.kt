package com.seldetix.app.feature.order

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 确认支付按钮的点击回调，点击时在传入的协程作用域中交给 payOrder 发起支付
class OrderPayAction(
    private val scope: CoroutineScope, private val app: App,
    private val paying: MutableState<Boolean>, private val o: JsonObject,
    private val payMethod: MutableState<String>, private val payShow: MutableState<Boolean>,
    private val id: String, private val order: MutableState<JsonObject?>,
    private val items: MutableState<List<JsonObject>>, private val failed: MutableState<Boolean>
) : () -> Unit {
    /**
     * Implementing () -> Unit lets an instance be passed directly as an onClick lambda; each click
     * launches payOrder in scope with the captured state.
     */
    override fun invoke() { scope.launch { payOrder(
        app, paying, o, payMethod, payShow, id, order, items, failed
    ) } }
}
