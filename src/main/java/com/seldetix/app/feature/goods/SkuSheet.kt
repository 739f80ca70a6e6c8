/*
 * A bottom sheet for choosing a product variant (SKU) and a quantity, drawn over a dimmed
 * backdrop. The caller owns every value shown (selected skuId, picIndex, price, stock, num); the
 * sheet only reads them and reports taps back through callbacks, so nothing changes on screen
 * until the caller recomposes it with new values. Tapping a spec chip opens a confirm dialog for
 * that SKU, which hands the SKU and its index to onPickSku. The bottom button only calls
 * onConfirm; the caller is expected to act on the skuId and num it already holds.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * SKU 选择弹层：图片、价格、库存、规格列表、数量与确认按钮。
 */
class SkuSheet(
    private val onDismiss: () -> Unit,
    private val skus: List<JsonObject>,
    private val skuId: Int,
    private val onPickSku: (JsonObject, Int) -> Unit,
    private val images: List<String>,
    private val langStore: LangStore,
    private val onConfirm: () -> Unit,
    private val picIndex: Int,
    private val stock: Int,
    private val currentPrice: String,
    private val num: Int,
    private val onNumChange: (Int) -> Unit
) {
    companion object {
        @Composable
        private fun specTextOf(store: LangStore, obj: JsonObject?): String {
            if (obj == null) return ""
            val raw = if (store.lang == "ug") {
                obj.s("spec_text_ug").ifEmpty { obj.s("spec_text") }
            } else {
                obj.s("spec_text_zh").ifEmpty { obj.s("spec_text") }
            }
            return raw.ifEmpty { tr("default_spec") }
        }
    }

    @Composable
    fun Content() {
        // The scrim is declared before the panel, so the panel draws on top of it and takes taps
        // within its own bounds. Taps anywhere else reach the scrim and dismiss.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color(0x8C000000))
                    .clickable { onDismiss() }
            )
            // The navigation-bar inset is applied before background(), so the painted card stops
            // above the system bar. verticalScroll lets a tall sheet scroll instead of being cut
            // off.
            Column(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .verticalScroll(rememberScrollState())
                    .background(cardBg())
                    .padding(start = 14.dp, end = 14.dp, top = 30.dp, bottom = 14.dp)
            ) {
                // 顶部：大图 + 价格
                Row {
                    // If picIndex is out of range, the first image is used, and an empty list
                    // gives an empty URL. For example, picIndex 5 with 3 images shows images[0].
                    val img = images.getOrNull(picIndex) ?: images.firstOrNull().orEmpty()
                    // offset only moves where the image is drawn, 45dp upward. The Row's measured
                    // size and the layout of its siblings stay the same.
                    NetImage(
                        url = img,
                        modifier = Modifier
                            .size(110.dp)
                            .offset(y = (-45).dp)
                            .clip(RoundedCornerShape(7.dp)),
                        cornerRadius = 0.dp
                    )
                    Spacer(Modifier.width(10.dp))
                    Column(
                        Modifier
                            .weight(1f)
                            .padding(top = 6.dp)
                    ) {
                        // 价格永远 LTR（¥xx.xx 左起）
                        CompositionLocalLtr {
                            Text("¥$currentPrice", color = brand, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text("${tr("stock")}：$stock", color = textSub, fontSize = 12.sp)
                        // 当前图片序号（强制 LTR）
                        if (images.isNotEmpty()) {
                            Spacer(Modifier.height(5.dp))
                            CompositionLocalLtr {
                                // Shown one-based: picIndex 0 of 4 images reads "1/4".
                                Text("${picIndex + 1}/${images.size}", color = textSub, fontSize = 12.sp)
                            }
                        }
                    }
                    // 右上角关闭
                    Text("×", fontSize = 22.sp, color = Color(0xFFCCCCCC), modifier = Modifier.clickable { onDismiss() })
                }
                Spacer(Modifier.height(2.dp))
                Text(tr("select_spec"), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF333333))
                Spacer(Modifier.height(8.dp))
                // SKU chip 列表（横向滚动）
                if (skus.isNotEmpty()) {
                    // -1 means no dialog is open. The state is remembered inside the non-empty
                    // branch, so it is discarded if skus becomes empty.
                    var pickedIndex by remember { mutableIntStateOf(-1) }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(skus.size) { i ->
                            val s = skus[i]
                            // A missing or non-numeric id becomes 0. For example, id "12" with
                            // skuId 12 highlights that chip.
                            val sid = s.s("id").toIntOrNull() ?: 0
                            // The highlight follows the caller's skuId, not pickedIndex. Tapping a
                            // chip only opens the dialog; the chip is highlighted only after the
                            // caller updates skuId.
                            val isSel = sid == skuId
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(if (isSel) Color(0xFFFFF3E0) else Color.Transparent)
                                    .border(
                                        width = 1.dp,
                                        color = if (isSel) brand else textSub,
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                    .clickable { pickedIndex = i }
                                    .padding(horizontal = 12.dp, vertical = 7.dp)
                            ) {
                                Text(specTextOf(langStore, s), fontSize = 12.sp, color = if (isSel) brand else Color(0xFF1C1E21))
                            }
                        }
                    }
                    // 点击 chip 后弹出规格确认对话框
                    if (pickedIndex >= 0) {
                        // pickedIndex comes from a chip index, so it lies within skus at the
                        // moment the chip is tapped.
                        val ch = skus[pickedIndex]
                        // Chip i takes its thumbnail from images[i], the gallery page of SKU i. A
                        // missing slot gives an empty URL.
                        val chImg = images.getOrNull(pickedIndex).orEmpty()
                        // Without the platform default width, the dialog's Column can span the
                        // screen width less its own 10dp horizontal padding.
                        val cfg = DialogProperties(usePlatformDefaultWidth = false)
                        // Dismissing outside the dialog or with back only clears pickedIndex.
                        // onPickSku is not called.
                        Dialog(onDismissRequest = { pickedIndex = -1 }, properties = cfg) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 10.dp, vertical = 14.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(Color(0xFFFFFFFF))
                            ) {
                                // 顶：小图 + 价格/库存/规格
                                Row(Modifier.padding(start = 14.dp, top = 14.dp, end = 14.dp)) {
                                    NetImage(chImg, Modifier.size(52.dp).clip(RoundedCornerShape(7.dp)), 7.dp)
                                    Spacer(Modifier.width(8.dp))
                                    Column(Modifier.weight(1f)) {
                                        CompositionLocalLtr {
                                            // The dialog shows the tapped SKU's own price and
                                            // stock fields, not currentPrice and stock, so it can
                                            // differ from the sheet header until the caller
                                            // switches SKUs.
                                            Text("¥${ch.s("price")}", color = brand, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                        }
                                        Spacer(Modifier.height(3.dp))
                                        Text("${tr("stock")}：${ch.s("stock")}", fontSize = 12.sp, color = Color(0xFF6F7480))
                                    }
                                    // Closes the dialog without reporting a pick, the same as
                                    // onDismissRequest.
                                    Text("×", fontSize = 18.sp, color = Color(0xFF9FAEC0), modifier = Modifier.clickable { pickedIndex = -1 })
                                }
                                Spacer(Modifier.height(8.dp))
                                // Uses the same language fallback as the chips, so an SKU with no
                                // spec text reads as the default spec.
                                Text("${tr("selected")}：${specTextOf(langStore, ch)}", fontSize = 12.sp, color = Color(0xFF6F7480), modifier = Modifier.padding(horizontal = 16.dp))
                                Spacer(Modifier.height(8.dp))
                                // The dialog's confirm reports the SKU object and its list index.
                                // It then closes only the dialog, and the sheet stays open.
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 8.dp)
                                        .height(44.dp)
                                        .clip(RoundedCornerShape(22.dp))
                                        .background(Brush.horizontalGradient(listOf(Color(0xFF409EFF), brand)))
                                        .clickable {
                                            // The callback must run before the reset. pickedIndex
                                            // is read through state, so after setting it to -1 the
                                            // index would be lost.
                                            onPickSku(ch, pickedIndex)
                                            pickedIndex = -1
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(tr("confirm_spec"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                } else {
                    // With no SKUs, a single highlighted default-spec tag is shown. It has no
                    // click handler, so onPickSku is never called in this case.
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFFFF5EC))
                            .border(1.dp, brand, RoundedCornerShape(6.dp))
                            .padding(horizontal = 12.dp, vertical = 7.dp)
                    ) {
                        Text(tr("default_spec"), fontSize = 12.sp, color = brand)
                    }
                }
                Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text(tr("qty"), fontSize = 13.sp, color = Color.Unspecified)
                    Spacer(Modifier.weight(1f))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        // The lower bound is 1: at num 1 the tap does nothing. Otherwise the new
                        // value goes to onNumChange, and the shown number changes only when the
                        // caller passes it back as num.
                        StepBtn("−") { if (num > 1) onNumChange(num - 1) }
                        CompositionLocalLtr {
                            Text("$num", modifier = Modifier.padding(horizontal = 14.dp))
                        }
                        // The upper bound is 99: at num 99 the tap is ignored, and from 98 it
                        // requests 99.
                        StepBtn("+") { if (num < 99) onNumChange(num + 1) }
                    }
                }
                Spacer(Modifier.height(15.dp))
                // onConfirm takes no arguments, so the confirmed SKU and quantity are whatever
                // skuId and num the caller last set through onPickSku and onNumChange.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(44.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(
                            Brush.horizontalGradient(listOf(Color(0xFF409EFF), brand))
                        )
                        .clickable { onConfirm() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(tr("confirm_spec"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
