/*
 * Runs the merchant onboarding flow as one screen. On first entry it queries any existing
 * application and then loads groups, packages and the category tree. A pending or approved
 * application shows the status card. Otherwise it shows a form that writes into remembered states,
 * checks required fields on confirm, shows a read-only summary, and then submits the application,
 * saves the chosen categories and reloads the status. The image picker, pickImage and the upload
 * boxes share two slots: uploadingField marks the image upload in progress and pendingField marks
 * the target of the picker that was just launched.
 */
package com.seldetix.app.feature.merchant

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.WhiteCard
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.cartRows
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 商家入驻：已有申请（status 1 审核中 / 2 已通过）显示状态卡；否则填写表单 → 确认页 → 提交。
 * 类目树节点：id、name、children、deposit（分）。
 */
@Composable
fun MerchantApplyScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val applyInfo = remember { mutableStateOf<JsonObject?>(null) }
    val infoLoaded = remember { mutableStateOf(false) }
    val groups = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val packages = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val categoryTree = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val shopType = remember { mutableIntStateOf(1) }
    val groupId = remember { mutableIntStateOf(0) }
    val packageId = remember { mutableIntStateOf(0) }
    // The order of this list fixes which state is which. Indices 0–4 come from List destructuring,
    // which stops at component5, so drop(5) yields 5–9 and index 10 is taken directly. Reordering
    // the names silently swaps fields.
    val f = remember { List(11) { mutableStateOf("") } }
    val (realName, idCardNo, licenseName, licenseNo, shopNameZh) = f
    val (shopNameUg, businessAddress, shopDescZh, shopDescUg, contactName) = f.drop(5)
    val contactMobile = f[10]
    // Slots 0–3 hold uploaded image paths. Slots 4 and 5 hold tag keys such as "front" or
    // "license", not URLs.
    val img = remember { List(6) { mutableStateOf<String?>(null) } }
    val (shopLogo, idCardFront, idCardBack, licenseImg, uploadingField) = img
    val pendingField = img[5]
    val showGroupPicker = remember { mutableStateOf(false) }
    val showPkgPicker = remember { mutableStateOf(false) }
    // Both sets hold category ids: selectedCats feeds the deposit total and the submit, while
    // expandedCats only controls which tree nodes show their children.
    val selectedCats = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val expandedCats = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // summary switches the form into its confirmation view, and submitting blocks a second tap
    // while a submit is running.
    val summary = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }

    // The callback reads pendingField when the result arrives. A cancelled pick gives a null uri
    // and does nothing, and pendingField is left as it was.
    val imgPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val field = pendingField.value
        if (uri != null && field != null) scope.launch {
            MerchantImageUpload(field, ctx, uri, app, uploadingField, shopLogo, idCardFront, idCardBack, licenseImg).upload()
        }
    }
    // Each request has its own runCatching, so one failure does not stop the later ones.
    // infoLoaded turns true even if the status query fails, which shows the form with info null.
    // The three lists load one after another, after the loader is gone.
    LaunchedEffect(Unit) {
        runCatching { applyInfo.value = call { loadMerchantApplyInfo(app) }.obj() }
        infoLoaded.value = true
        runCatching { groups.value = cartRows(call { fetchMerchantGroups(app) }) }
        runCatching { packages.value = cartRows(call { fetchMerchantPackages(app) }) }
        runCatching { categoryTree.value = cartRows(call { fetchPlatformCategoryTree(app) }) }
    }
    // The tree is flattened recursively into an id-to-node map, rebuilt only when categoryTree
    // gets a new list. For [A(id 1, children [B(id 2)])] the map is {1: A, 2: B}. A repeated id
    // keeps the last node put, and children that are not objects are skipped.
    val catIndex = remember(categoryTree.value) {
        buildMap<Int, JsonObject> { fun add(n: JsonObject) { put(n.i("id"), n); n.arr("children").forEach { (it as? JsonObject)?.let(::add) } }; categoryTree.value.forEach(::add) }
    }
    // Stays empty until an id is picked, because groupId starts at 0 and matches no row. The same
    // holds for the package name.
    val curGroupName = groups.value.firstOrNull { it.i("id") == groupId.intValue }?.s("name").orEmpty()
    val curPkgName = packages.value.firstOrNull { it.i("id") == packageId.intValue }?.s("name").orEmpty()
    // Ids missing from catIndex count as 0. Selecting id 3 with deposit 500 and id 7 with deposit
    // 0 gives 500.
    val totalDeposit = selectedCats.value.sumOf { catIndex[it]?.i("deposit") ?: 0 }

    PageScaffold(tr("merchant_apply"), onBack = { nav.popBackStack() }) {
        val info = applyInfo.value
        // A missing application reads as status 0.
        val st = info?.i("status") ?: 0
        // Returning early shows only the loader until the first status query has finished, whether
        // it succeeded or not.
        if (!infoLoaded.value) { LoadingBox(); return@PageScaffold }
        Column(Modifier.fillMaxSize().background(bgGray).verticalScroll(rememberScrollState()).padding(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only statuses 1 and 2 replace the form. Any other status, or no info, falls through
            // to the summary or the form.
            if (info != null && (st == 1 || st == 2)) {
                WhiteCard { with(MerchantApplyStatusCard(st == 2, info, app, scope, applyInfo)) { Content() } }
            } else if (summary.value) {
                WhiteCard {
                    with(MerchantApplyScreenSummaryContent(curGroupName, curPkgName, totalDeposit, shopType, realName, idCardNo, licenseName, licenseNo,
                        shopNameZh, shopNameUg, selectedCats, catIndex, businessAddress, contactName, contactMobile, idCardFront, idCardBack, licenseImg)) { Content() }
                }
                // While submitting, the label reads "loading" and taps are ignored.
                ApplyButton(tr(if (submitting.value) "loading" else "confirm_submit")) {
                    if (!submitting.value) scope.launch {
                        submitting.value = true
                        // Categories are saved only after the apply call returns without throwing,
                        // and only when at least one is chosen. Any exception from either call
                        // ends in the failure toast.
                        runCatching {
                            // Missing images are sent as empty strings.
                            call { submitMerchantApply(app, shopType.intValue, 0, shopNameZh.value, shopNameUg.value, contactName.value, contactMobile.value,
                                groupId.intValue, packageId.intValue, shopLogo.value.orEmpty(), shopDescZh.value, shopDescUg.value, realName.value, idCardNo.value,
                                idCardFront.value.orEmpty(), idCardBack.value.orEmpty(), businessAddress.value, licenseName.value, licenseNo.value, licenseImg.value.orEmpty()) }
                            if (selectedCats.value.isNotEmpty()) call { saveMerchantCategories(app, selectedCats.value) }
                        }.onSuccess { app.toast(tt("submit_ok")); summary.value = false; loadApplyInfo(app, scope, applyInfo) }
                            .onFailure { app.toast(it.message ?: tt("op_failed")) }
                        // Reached after either outcome, so the button becomes usable again.
                        submitting.value = false
                    }
                }
                // Returns to the form. Every field survives because the states live in this
                // screen.
                Text(tr("edit"), Modifier.fillMaxWidth().clickable { summary.value = false }.padding(8.dp), color = brand, fontSize = 14.sp,
                    textAlign = TextAlign.Center)
            } else {
                // Any non-empty audit_text from a status other than 1 or 2 is shown above the
                // form.
                if (info != null && info.s("audit_text").isNotEmpty()) Text(info.s("audit_text"), Modifier.padding(horizontal = 16.dp), color = Color(0xFFFF8F1F), fontSize = 13.sp)
                WhiteCard {
                    Text(tr("shop_type_label"), color = textMain, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Type 2 adds the license inputs below the identity section and changes
                        // what the confirm check demands.
                        for ((t, k) in listOf(1 to "personal_shop", 2 to "enterprise_shop")) {
                            Text(tr(k), Modifier.clip(RoundedCornerShape(16.dp)).background(if (shopType.intValue == t) brand else Color(0xFFF2F3F5))
                                .clickable { shopType.intValue = t }.padding(horizontal = 16.dp, vertical = 7.dp),
                                color = if (shopType.intValue == t) Color.White else textMain, fontSize = 13.sp)
                        }
                    }
                }
                WhiteCard {
                    // The section gets the screen's own states, so its inputs and uploads write
                    // straight into the values that are validated and submitted here.
                    with(MerchantApplyIdentitySection(realName, uploadingField, pendingField, idCardNo, idCardFront, idCardBack, imgPicker)) { invoke() }
                    if (shopType.intValue == 2) {
                        ApplyInput("*${tr("license_name")}", licenseName.value, tt("license_name")) { licenseName.value = it }
                        ApplyInput("*${tr("license_no")}", licenseNo.value, tt("license_no")) { licenseNo.value = it }
                        // The "license" tag passed below must match this comparison, or the
                        // spinner never shows for this box.
                        UploadBox(tr("license_img"), licenseImg.value, uploadingField.value == "license", Modifier.width(160.dp)) {
                            pickImage(imgPicker, uploadingField, pendingField, "license")
                        }
                    }
                }
                WhiteCard {
                    MerchantApplyFormContent(shopNameZh, shopNameUg, showGroupPicker, curGroupName, showPkgPicker, curPkgName, shopLogo,
                        uploadingField, pendingField, imgPicker, businessAddress, shopDescZh, shopDescUg)
                }
                WhiteCard { MerchantApplyCategorySection(categoryTree, selectedCats, expandedCats) }
                WhiteCard { MerchantApplyContactSection(contactName, contactMobile) }
                ApplyButton(tr("confirm")) {
                    // Personal shops need both ID images. Enterprise shops need the license name,
                    // number and image instead, and their ID images are not checked.
                    val idOk = if (shopType.intValue == 1) idCardFront.value != null && idCardBack.value != null
                        else licenseName.value.isNotBlank() && licenseNo.value.isNotBlank() && licenseImg.value != null
                    // The mobile number is checked only by length. For example, "1380013800" has
                    // 10 characters and triggers the toast. The logo, address, descriptions and
                    // categories are not required.
                    if (listOf(realName, idCardNo, shopNameZh, shopNameUg, contactName).any { it.value.isBlank() } || contactMobile.value.length != 11
                        || groupId.intValue == 0 || packageId.intValue == 0 || !idOk) app.toast(tt("fill_tip"))
                    else summary.value = true
                }
            }
        }
    }
    // The dialogs sit outside PageScaffold, so they show over any of its branches. Picking a row
    // sets the id, and PickerDialog then closes itself.
    if (showGroupPicker.value) PickerDialog(tr("merchant_group"), groups.value, { showGroupPicker.value = false }) { groupId.intValue = it }
    if (showPkgPicker.value) PickerDialog(tr("merchant_package"), packages.value, { showPkgPicker.value = false }) { packageId.intValue = it }
}

/** Re-queries the application status (the card's "apply_query"). */
internal fun loadApplyInfo(app: App, scope: CoroutineScope, applyInfo: MutableState<JsonObject?>) {
    // On success the new object replaces applyInfo, which moves the screen between the status card
    // and the form through the status check. A failure keeps the old value and shows a toast with
    // the message, or an empty toast.
    scope.launch {
        runCatching { applyInfo.value = call { loadMerchantApplyInfo(app) }.obj() }.onFailure { app.toast(it.message ?: "") }
    }
}

/** Remembers which field the picked image is for; ignored while another upload runs. */
internal fun pickImage(launcher: ManagedActivityResultLauncher<String, Uri?>, uploadingField: MutableState<String?>, pendingField: MutableState<String?>, tag: String) {
    // Only one upload runs at a time. Taps during an upload are dropped before pendingField
    // changes, so the running upload's target stays the same.
    if (uploadingField.value != null) return
    pendingField.value = tag
    launcher.launch("image/*")
}

@Composable
private fun ApplyButton(text: String, onClick: () -> Unit) {
    // The padding before clip and background insets the pill 12dp from each side. The padding
    // after clickable makes the whole 12dp-taller area tappable.
    Box(Modifier.padding(horizontal = 12.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(brand).clickable(onClick = onClick).padding(vertical = 12.dp),
        contentAlignment = Alignment.Center) { Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
}

@Composable
private fun PickerDialog(title: String, items: List<JsonObject>, onDismiss: () -> Unit, onPick: (Int) -> Unit) {
    // There is no confirm action. The dialog closes on cancel, on an outside dismiss, or on a row
    // tap.
    AlertDialog(onDismissRequest = onDismiss, confirmButton = {}, dismissButton = { TextButton(onClick = onDismiss) { Text(tr("cancel")) } },
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // onPick runs before onDismiss, so the chosen id is stored before the dialog's
                // visibility flag is cleared.
                for (o in items) Text(o.s("name"), Modifier.fillMaxWidth().clickable { onPick(o.i("id")); onDismiss() }.padding(vertical = 12.dp), color = textMain, fontSize = 15.sp)
            }
        })
}

@Composable
internal fun ApplyInput(label: String, value: String, placeholder: String, keyboardType: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    // The label column is a fixed 110dp, the same as in ApplyPickerRow and SummaryRow, so the
    // values line up across rows.
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMain, fontSize = 14.sp, modifier = Modifier.width(110.dp))
        // The placeholder is drawn under the inner field only while value is empty, so it
        // disappears with the first character.
        BasicTextField(value, onChange, Modifier.weight(1f), singleLine = true, textStyle = TextStyle(color = textMain, fontSize = 14.sp),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            decorationBox = { inner -> Box { if (value.isEmpty()) Text(placeholder, color = textSub, fontSize = 14.sp); inner() } })
    }
}

@Composable
internal fun ApplyPickerRow(label: String, text: String, isPlaceholder: Boolean, onClick: () -> Unit) {
    // The whole row is tappable. isPlaceholder only greys the text, it does not change the tap.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMain, fontSize = 14.sp, modifier = Modifier.width(110.dp))
        Text(text, color = if (isPlaceholder) textSub else textMain, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text("›", color = textSub, fontSize = 18.sp)
    }
}

@Composable
internal fun ApplyTextArea(label: String, value: String, placeholder: String, onChange: (String) -> Unit) {
    Text(label, color = textMain, fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp, bottom = 6.dp))
    // Has no singleLine, so it wraps and grows past 80dp as text is added.
    BasicTextField(value, onChange, Modifier.fillMaxWidth().heightIn(min = 80.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFFF5F7FA)).padding(10.dp),
        textStyle = TextStyle(color = textMain, fontSize = 14.sp),
        decorationBox = { inner -> Box { if (value.isEmpty()) Text(placeholder, color = textSub, fontSize = 14.sp); inner() } })
}

@Composable
internal fun UploadBox(label: String, url: String?, uploading: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The spinner takes priority over the image, and the image over the plus sign. The box stays
    // tappable while uploading, but pickImage ignores those taps.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.fillMaxWidth().height(100.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFFF0F6FF)).clickable(onClick = onClick),
            contentAlignment = Alignment.Center) {
            if (uploading) CircularProgressIndicator(Modifier.size(20.dp), color = brand, strokeWidth = 2.dp)
            else if (!url.isNullOrEmpty()) NetImage(imgUrl(url), Modifier.fillMaxSize(), 8.dp)
            else Text("＋", color = brand, fontSize = 24.sp)
        }
        Spacer(Modifier.height(6.dp)); Text(label, color = textSub, fontSize = 12.sp)
    }
}

@Composable
internal fun SummaryRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, color = textSub, fontSize = 13.sp, modifier = Modifier.width(110.dp))
        Text(value, color = textMain, fontSize = 13.sp, modifier = Modifier.weight(1f))
    }
}

@Composable
internal fun CertThumb(url: String?, label: String, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The URL goes to imgUrl even when it is null.
        NetImage(imgUrl(url), Modifier.fillMaxWidth().height(80.dp), 8.dp)
        Text(label, color = textSub, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

/** One category with its children (key "children"); tapping the name selects, the arrow expands. */
@Composable
internal fun CategoryNode(node: JsonObject, depth: Int, selected: Set<Int>, expanded: Set<Int>, onToggleSel: (Int) -> Unit, onToggleExp: (Int) -> Unit) {
    // The tap on the name row toggles only this node's id: selecting a parent does not select its
    // children.
    val id = node.i("id")
    val children = node.arr("children").mapNotNull { it as? JsonObject }
    // Indentation is 16dp per level, so depth 2 starts 32dp in.
    Row(Modifier.fillMaxWidth().padding(start = (depth * 16).dp).clickable { onToggleSel(id) }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(if (id in selected) "☑" else "☐", color = brand, fontSize = 16.sp)
        Spacer(Modifier.width(8.dp))
        Text(node.s("name"), color = textMain, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // The arrow has its own clickable, so a tap on it expands or collapses the node without
        // toggling selection. Leaf nodes show no arrow.
        if (children.isNotEmpty()) Text(if (id in expanded) "▾" else "▸", Modifier.clickable { onToggleExp(id) }.padding(horizontal = 8.dp), color = textSub, fontSize = 16.sp)
    }
    // Children are composed only when this id is expanded. Each one recurses one level deeper with
    // the same sets and callbacks.
    if (id in expanded) children.forEach { CategoryNode(it, depth + 1, selected, expanded, onToggleSel, onToggleExp) }
}
