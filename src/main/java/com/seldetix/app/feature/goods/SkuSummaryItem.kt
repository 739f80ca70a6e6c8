/*
 * Draws a clickable summary row for the chosen SKU in a lazy list: a label, the spec text with the
 * current quantity, a service line and a chevron. Tapping the row hands openSku the same mutable
 * states this row holds, along with "cart". Because num.intValue is read during composition, the
 * quantity text recomposes whenever that state changes.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * Holds only references to states shared with the caller, so any writes made through openSku show
 * up here too.
 */
internal class SkuSummaryItem(
    private val skus: List<JsonObject>,
    private val images: List<String>,
    private val skuId: MutableIntState,
    private val picIndex: MutableIntState,
    private val num: MutableIntState,
    private val skuMode: MutableState<String>,
    private val chosenSku: JsonObject?,
    private val langStore: LangStore,
) {
    /**
     * As an operator invoke, an instance is called like a composable function with the lazy item
     * scope.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBg())
                .clickable {
                    openSku(
                        skus,
                        images,
                        skuId,
                        picIndex,
                        num,
                        skuMode,
                        "cart",
                    )
                }
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModLabel(tr("selected"))
            // weight(1f) gives this column all width left after the label and chevron, which keeps
            // the chevron at the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Localized spec text, falling back to the generic spec text and then to the default label
                val specPart = chosenSku?.let {
                    // For example, with lang "ug" and an empty spec_text_ug, spec_text is used. If
                    // that is empty too, the later ifEmpty gives default_spec, and a null
                    // chosenSku reaches the same default through the elvis.
                    if (langStore.lang == "ug") {
                        it.s("spec_text_ug").ifEmpty { it.s("spec_text") }
                    } else {
                        it.s("spec_text_zh").ifEmpty { it.s("spec_text") }
                    }
                }?.ifEmpty { tt("default_spec") } ?: tt("default_spec")
                // With spec "Red" and num 2 this reads "Red，2 " plus the unit word, joined by a
                // full-width comma.
                Text(
                    text = "$specPart，${num.intValue} ${tr("items_unit")}",
                    color = Color(0xFF222222),
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(5.dp))
                Text(
                    text = tr("service_support"),
                    color = textSub,
                    fontSize = 11.sp,
                )
            }
            Text(
                text = "›",
                color = Color(0xFFCCCCCC),
                fontSize = 18.sp,
            )
        }
    }
}
