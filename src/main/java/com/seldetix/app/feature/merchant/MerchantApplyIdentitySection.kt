/*
 * Renders the identity step of the merchant application form inside a Compose column: a header,
 * real name and ID number inputs, a divider, and side-by-side front and back upload boxes. Every
 * value is held in a MutableState passed in by the caller, so edits here write straight back into
 * the shared form state. Each upload box launches the shared image picker through pickImage with
 * the tag "front" or "back", and shows as busy while uploadingField holds that same tag.
 */
package com.seldetix.app.feature.merchant

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.DividerLine
import com.seldetix.app.core.ui.textMain

/** 申请页「身份资料」卡片内容：真实姓名、身份证号与身份证正反面上传。 */
internal class MerchantApplyIdentitySection(
    private val realName: MutableState<String>,
    private val uploadingField: MutableState<String?>,
    private val pendingField: MutableState<String?>,
    private val idCardNo: MutableState<String>,
    private val idCardFront: MutableState<String?>,
    private val idCardBack: MutableState<String?>,
    /** 图片选择器。 */
    private val imgPicker: ManagedActivityResultLauncher<String, Uri?>,
) {
    /**
     * Declared as a ColumnScope extension operator, so the caller must invoke the section from
     * inside a Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("🪪", fontSize = 16.sp); Spacer(Modifier.width(4.dp))
            Text(tr("id_material"), color = textMain, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        ApplyInput("*${tr("real_name")}", realName.value, tt("real_name_ph")) { v -> realName.value = v }
        // Input longer than 18 characters is dropped rather than cut short, so a 19-character
        // paste leaves the previous value unchanged.
        ApplyInput("*${tr("id_card_no")}", idCardNo.value, tt("id_card_no_ph")) { v -> if (v.length <= 18) idCardNo.value = v }

        DividerLine()
        // 身份证正反面上传框
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Equal weights split the row width evenly between the two boxes, and the tag must
            // match in both the busy check and the pickImage call.
            UploadBox(tr("id_card_front"), idCardFront.value, uploadingField.value == "front", Modifier.weight(1f)) { pickImage(imgPicker, uploadingField, pendingField, "front") }
            UploadBox(tr("id_card_back"), idCardBack.value, uploadingField.value == "back", Modifier.weight(1f)) { pickImage(imgPicker, uploadingField, pendingField, "back") }
        }
    }
}
