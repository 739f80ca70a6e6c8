/*
 * Shows a vertical list of SKUs for one goods item, where tapping a row closes the picker and
 * sends a goods card for that SKU. The class writes only pickerType and skuDialogGoods itself. It
 * hands the tapped SKU, detail and the shared message, pending-list, id and shop states straight
 * to sendGoodsSku.
 */
package com.seldetix.app.feature.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope

// ======================================================================
// SKU 选择列表：点击某个规格即关闭弹窗，并用该规格发送商品卡片。
// ======================================================================
private class SkuListContent(
    private val skus: List<JsonObject>,
    private val langStore: LangStore,
    private val localIdSeq: AtomicLong,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val merchantId: String,
    private val goodsId: String,
    private val app: App,
    private val detail: JsonObject,
    private val pickerType: MutableState<String>,
    private val skuDialogGoods: MutableState<JsonObject?>,
    private val pending: MutableState<List<JsonObject>>,
    private val lastId: MutableState<Long>,
    private val shopName: MutableState<String>,
    private val shopLogo: MutableState<String>,
    private val msgs: MutableState<List<JsonObject>>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // There is one row per entry in skus, in list order, and an empty list renders an
            // empty Column.
            skus.forEach { sk ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Both states are cleared first, so the picker closes on the same tap that
                        // sends.
                        pickerType.value = ""; skuDialogGoods.value = null
                        // Because clickable comes before padding, the 10dp vertical padding counts
                        // as part of the tap area.
                        sendGoodsSku(
                            detail, sk, langStore, localIdSeq, scope, listState,
                            merchantId, goodsId, app, pending, lastId, shopName, shopLogo, msgs
                        )
                    }.padding(vertical = 10.dp),
                    verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start,
                ) {
                    // When spec_text comes back empty, the label falls back to "SKU " plus the id,
                    // so id 12 shows "SKU 12". The weight lets the label take whatever width the
                    // price leaves.
                    Text(
                        text = sk.s("spec_text").ifEmpty { "SKU ${sk.i("id")}" },
                        modifier = Modifier.weight(1f),
                        color = textMain,
                        fontSize = 13.sp,
                    )
                    // The price gets a ¥ prefix, so "9.90" is shown as "¥9.90" in Orange at 13sp.
                    NumText("¥" + sk.s("price"), Orange, 13.sp, true)
                }
            }
        }
    }
}
