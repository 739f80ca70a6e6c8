/*
 * Renders a card with a row of three sub-tabs and, below it, the body for the selected tab. The
 * caller owns subTab, which holds one of the keys "intro", "params" or "after". Clicking a tab
 * writes its key into subTab, and on the next recomposition the when block picks the matching
 * body. Any other value in subTab shows the tab row with no body under it.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.imgUrl
import com.google.gson.JsonObject

@Composable
fun LazyItemScope.GoodsDetailSectionContent(
    detailBlocks: List<Pair<String, String>>,
    contentText: String,
    detailImages: List<String>,
    goods: JsonObject,
    shopName: String,
    subTab: MutableState<String>,
    images: List<String>,
) {
    Column(
            Modifier.fillMaxWidth().background(cardBg()).padding(12.dp),
    ) {
        Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
        ) {
            // Each pair maps the key stored in subTab to its label, and these keys must match the
            // when branches below. A key with no branch would select a tab whose body is empty.
            listOf(
                    "intro" to tr("goods_intro"),
                    "params" to tr("spec_params"),
                    "after" to tr("after_sale"),
            ).forEach { (key, label) ->
                val active = subTab.value == key
                // Tab label with an underline indicator for the selected tab
                Column(
                        Modifier.padding(horizontal = 30.dp).clickable { subTab.value = key },
                        horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The active tab's label is drawn in JdRed and bold, while the others are grey
                    // with normal weight.
                    Text(
                            label,
                            color = if (active) JdRed else Color(0xFF666666),
                            fontSize = 14.sp,
                            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                    )
                    Spacer(Modifier.height(4.dp))
                    // The underline bar is laid out for every tab and is only transparent when the
                    // tab is inactive, so every tab keeps the same height.
                    Box(
                            Modifier.width(20.dp).height(2.dp)
                                    .background(if (active) JdRed else Color.Transparent)
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        when (subTab.value) {
            "intro" -> {
                // Structured blocks take priority, and contentText with detailImages is used only
                // when detailBlocks is empty.
                if (detailBlocks.isNotEmpty()) {
                    // Blocks render in list order. A block whose type is neither "text" nor
                    // "image", or whose value is blank, is skipped and adds no spacer.
                    detailBlocks.forEach { (type, value) ->
                        if (type == "text" && value.isNotBlank()) {
                            Text(
                                    value,
                                    fontSize = 13.sp,
                                    color = Color(0xFF555555),
                                    lineHeight = 22.sp,
                            )
                            Spacer(Modifier.height(6.dp))
                        } else if (type == "image" && value.isNotBlank()) {
                            NetImage(imgUrl(value), Modifier.fillMaxWidth(), 4.dp)
                            Spacer(Modifier.height(6.dp))
                        }
                    }
                } else {
                    // The plain text goes above the images, and an empty contentText adds nothing.
                    if (contentText.isNotEmpty()) {
                        Text(contentText, fontSize = 13.sp, color = Color(0xFF555555), lineHeight = 22.sp)
                    }
                    // When detailImages is empty, at most the first three gallery images are used
                    // instead. With no detail images and five gallery images, three are shown, and
                    // if both lists are empty no image is drawn.
                    detailImages.ifEmpty { images.take(3) }.forEach { url ->
                        Spacer(Modifier.height(6.dp))
                        NetImage(imgUrl(url), Modifier.fillMaxWidth(), 4.dp)
                    }
                }
            }

            "params" -> {
                Text(tr("goods_params"), fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Color(0xFF333333))
                Spacer(Modifier.height(7.dp))
                // The result of goods.i("id") is shown in its toString form.
                ParamRow(tr("goods_no"), goods.i("id").toString())
                ParamRow(tr("main_body"), shopName)
                // The shelf-life value is fixed at 12 followed by the months label and is not read
                // from goods.
                ParamRow(tr("shelf_life"), "12 ${tr("months")}")
            }

            "after" -> {
                // The after-sale tab shows a single paragraph of text and nothing else.
                Text(tr("after_sale_desc"), fontSize = 12.sp, color = Color(0xFF555555), lineHeight = 22.sp)
            }
        }
    }
}
