/*
 * Renders the read-only confirmation summary of a merchant application as rows in a Compose
 * column. The class holds the form's state holders plus fixed group, package and deposit values.
 * Content reads the states during composition, so edits made elsewhere update the summary. The
 * shop type switches the identity labels, the license rows and which certificate thumbnails are
 * shown.
 */
package com.seldetix.app.feature.merchant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.DividerLine
import com.seldetix.app.core.ui.TextMain
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/**
 * Fields are state holders rather than plain values so the summary follows the form's current
 * input; catIndex maps category ids to objects whose "name" is displayed.
 */
class MerchantApplyScreenSummaryContent(
    private val curGroupName: String,
    private val curPkgName: String,
    private val totalDeposit: Int,
    private val shopType: MutableIntState,
    private val realName: MutableState<String>,
    private val idCardNo: MutableState<String>,
    private val licenseName: MutableState<String>,
    private val licenseNo: MutableState<String>,
    private val shopNameZh: MutableState<String>,
    private val shopNameUg: MutableState<String>,
    private val selectedCats: MutableState<Set<Int>>,
    private val catIndex: Map<Int, JsonObject>,
    private val businessAddress: MutableState<String>,
    private val contactName: MutableState<String>,
    private val contactMobile: MutableState<String>,
    private val idCardFront: MutableState<String?>,
    private val idCardBack: MutableState<String?>,
    private val licenseImg: MutableState<String?>,
) {
    /**
     * As a ColumnScope extension it must be called from inside a Column's content.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("📋", fontSize = 16.sp)
            Spacer(Modifier.width(4.dp))
            Text(tr("confirm_submit"), color = TextMain, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        // Only a shop type of 1 counts as personal; every other value is labelled as an enterprise
        // shop.
        SummaryRow(tr("shop_type_label"), tr(if (shopType.intValue == 1) "personal_shop" else "enterprise_shop"))
        SummaryRow(tr(if (shopType.intValue == 1) "real_name" else "legal_person_name"), realName.value)
        SummaryRow(tr("id_card_no"), idCardNo.value)
        // License rows need exactly 2, so a type other than 1 or 2 gets the enterprise labels
        // without license rows.
        if (shopType.intValue == 2) {
            SummaryRow(tr("license_name"), licenseName.value)
            SummaryRow(tr("license_no"), licenseNo.value)
        }
        DividerLine()
        SummaryRow(tr("shop_name_zh"), shopNameZh.value)
        SummaryRow(tr("shop_name_ug"), shopNameUg.value)
        SummaryRow(tr("merchant_group"), curGroupName)
        SummaryRow(tr("merchant_package"), curPkgName)
        // An empty selection shows a dash. Ids missing from catIndex, or without a name, are
        // dropped, so {3, 9} with only 3 indexed lists one name.
        SummaryRow(tr("step_category"), if (selectedCats.value.isEmpty()) "—"
        else selectedCats.value.mapNotNull { catIndex[it]?.s("name") }
            .joinToString("、"))
        // The deposit is in hundredths, so 12345 shows as "¥123.45"; the default locale may change
        // the decimal separator.
        SummaryRow(tr("total_deposit"), "¥" + String.format("%.2f", totalDeposit / 100.0))
        // A blank address leaves out the row entirely.
        if (businessAddress.value.isNotBlank()) {
            SummaryRow(tr("business_address"), businessAddress.value)
        }
        SummaryRow(tr("contact_name"), contactName.value)
        SummaryRow(tr("contact_mobile"), contactMobile.value)

        // Certs thumbnails
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every thumbnail has weight 1f, so two ID images split the width evenly and a lone
            // license image fills it.
            if (shopType.intValue == 1) {
                CertThumb(idCardFront.value, tr("id_card_front"), Modifier.weight(1f))
                CertThumb(idCardBack.value, tr("id_card_back"), Modifier.weight(1f))
            } else {
                CertThumb(licenseImg.value, tr("license_img"), Modifier.weight(1f))
            }
        }
    }
}
