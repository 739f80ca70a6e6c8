/*
 * Address management screen that loads the user's addresses into shared list and loading state,
 * shows them with pull-to-refresh, and lets the user set a default, edit, delete or, in pick mode,
 * return one address id to the previous screen. AddressScreen owns the showForm and editing flags.
 * Opening AddressFormSheet sets both, and the LaunchedEffect keyed on showForm reloads the list
 * each time the sheet closes. The form sends a create or update request, and its region comes from
 * RegionPickerSheet, which walks RegionTree province to city to district and returns Chinese and
 * Uyghur (ug) strings built by pickRegion. RegionTree.load is started once when the screen enters
 * composition.
 */
package com.seldetix.app.feature.address

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.util.getObjs
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/** 收货地址管理：列表(设默认/编辑/删除) + 底部新增按钮 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddressScreen(nav: NavHostController, pick: Boolean) {
    val app = App.get()
    val lang = LocalLang.current
    val context = LocalContext.current
    // Both states are kept as MutableState objects, not only as delegates, because load and the
    // delete and set-default click helpers write to them directly.
    val listState = remember { mutableStateOf<List<JsonObject>>(emptyList()) }; val list by listState
    val loadingState = remember { mutableStateOf(true) }; val loading by loadingState
    // Kept apart from loading so the pull indicator shows only for a refresh the user starts,
    // while loading drives the placeholder text.
    val refreshing = remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<JsonObject?>(null) }
    var showForm by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the region data load starts once per entry into composition and not on
    // each recomposition.
    LaunchedEffect(Unit) { RegionTree.load(context) }
    // Local wrapper so every caller here reloads into the same three states without passing them.
    suspend fun load() = load(loadingState, app, listState)
    // On first composition showForm is false, which gives the initial load. After that it reloads
    // each time the sheet closes, whether by save or by dismiss. Opening the sheet (true) does
    // nothing.
    LaunchedEffect(showForm) { if (!showForm) load() }

    PageScaffold(title = tr("address"), onBack = { nav.popBackStack() }) {
        PullToRefreshBox(isRefreshing = refreshing.value, modifier = Modifier.fillMaxSize(),
            onRefresh = { scope.launch { refreshing.value = true; load(); refreshing.value = false } }) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                // load sets loading to true, so during a pull-to-refresh the list is also replaced
                // by the loading text until the fetch ends.
                if (loading) Text(tr("loading"), modifier = Modifier.padding(20.dp), color = Color(0xFF767976))
                else if (list.isEmpty()) {
                    // weight(1f) takes up the free height so the add button stays at the bottom.
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(tr("no_address"), color = Color(0xFFB5B5B5))
                    }
                } else {
                    LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                        items(list) { a ->
                            val def = i(a, "is_default") == 1
                            Row(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 20.dp, vertical = 16.dp)
                                .clickable(enabled = pick) { nav.previousBackStackEntry?.savedStateHandle?.set("returnId", i(a, "id")); nav.popBackStack() },
                                verticalAlignment = Alignment.Top) {
                                // 中文在前、维文在下
                                Column(Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(s(a, "name").orEmpty(), fontWeight = FontWeight.Bold, fontSize = 15.sp, color = Color(0xFF333536))
                                        Spacer(Modifier.width(10.dp))
                                        Text(s(a, "mobile").orEmpty(), color = Color(0xFF595E5A), fontSize = 13.sp)
                                    }
                                    // 中文行（"地址:"）在上 + 维文行（"ئادرېس:"装饰）在下
                                    Row { Text("地址:", color = Color(0xFF6B6D6B), fontSize = 12.sp); Text(s(a, "region").orEmpty(), color = Color(0xFF6B6D6B), fontSize = 12.sp) }
                                    // When region_ug is empty the Chinese region is shown on the
                                    // Uyghur line too, matching the fallback the form uses.
                                    Row { Text("ئادرېس:", color = Color(0xFFA0A4A1), fontSize = 12.sp); Text(s(a, "region_ug").orEmpty().ifEmpty { s(a, "region").orEmpty() }, color = Color(0xFFA0A4A1), fontSize = 12.sp) }
                                    Row { Text("详细:", color = Color(0xFF6B6D6B), fontSize = 12.sp); Text(s(a, "detail").orEmpty(), color = Color(0xFF6B6D6B), fontSize = 12.sp) }
                                    if (def) Text("默认", color = Color.White, fontSize = 10.sp,
                                        modifier = Modifier.padding(top = 4.dp).background(Color(0xFF58B35B), RoundedCornerShape(3.dp)).padding(horizontal = 4.dp))
                                }
                                Column(horizontalAlignment = Alignment.End) {
                                    Row {
                                        // editing is set before showForm so the sheet seeds its
                                        // fields from this address.
                                        Text(tr("edit"), color = brand, fontSize = 13.sp, modifier = Modifier.clickable { editing = a; showForm = true })
                                        Spacer(Modifier.width(12.dp))
                                        Text(tr("delete"), color = Color(0xFFEA6A45), fontSize = 13.sp, modifier = Modifier.clickable {
                                            // The helper builds a function that is invoked at
                                            // once. It gets the same scope, app and states that
                                            // the list renders from.
                                            DeleteAddressClick(scope, app, a, loadingState, listState)()
                                        })
                                    }
                                    // 圆形勾选，点击设默认；勾选后显示「默认地址」
                                    Row(Modifier.padding(top = 10.dp).clickable {
                                        // Taps on the row that is already default do nothing.
                                        if (!def) SetDefaultAddressClick(scope, app, a, loadingState, listState)()
                                    }, verticalAlignment = Alignment.CenterVertically) {
                                        Box(Modifier.size(16.dp).clip(CircleShape).background(if (def) brand else Color.White)
                                            .border(1.dp, if (def) brand else Color(0xFFDCDCDC), CircleShape), contentAlignment = Alignment.Center) {
                                            if (def) Text("✓", color = Color.White, fontSize = 10.sp)
                                        }
                                        Spacer(Modifier.width(6.dp))
                                        Text("默认地址", color = if (def) Color(0xFF333536) else Color(0xFF999A99), fontSize = 12.sp)
                                    }
                                }
                            }
                            // 10dp grey strip used as the gap between address cards.
                            Box(Modifier.fillMaxWidth().background(Color(0xFFF7F9FA)).height(10.dp))
                        }
                    }
                }
                // 底部保存并添加按钮
                Box(Modifier.fillMaxWidth().padding(20.dp)) {
                    // editing is cleared so the sheet opens empty and in create mode.
                    Button(onClick = { editing = null; showForm = true }, modifier = Modifier.fillMaxWidth().height(40.dp),
                        shape = RoundedCornerShape(4.dp), colors = ButtonDefaults.buttonColors(containerColor = brand)) {
                        Text("保存并添加", color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        }
        }
    }

    // The sheet leaves composition when showForm turns false, which discards its remembered
    // fields. Each opening therefore seeds again from editing.
    if (showForm) {
        AddressFormSheet(address = editing, onDismiss = { showForm = false })
    }
}

/** 地址表单（底部抽屉）：联系人 / 手机号 / 所在地区 / 详细地址，定位用地区树选择 → 新增/修改 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddressFormSheet(address: JsonObject?, onDismiss: () -> Unit) {
    val app = App.get(); val lang = LocalLang.current; val scope = rememberCoroutineScope()
    // Seeded only when the sheet enters composition. A null from s becomes "", so every field
    // starts as a non-null string.
    var name by remember { mutableStateOf(address?.let { s(it, "name") } ?: "") }
    var mobile by remember { mutableStateOf(address?.let { s(it, "mobile") } ?: "") }
    var regionZh by remember { mutableStateOf(address?.let { s(it, "region") } ?: "") }
    var regionUg by remember { mutableStateOf(address?.let { s(it, "region_ug") } ?: "") }
    var detail by remember { mutableStateOf(address?.let { s(it, "detail") } ?: "") }
    var saving by remember { mutableStateOf(false) }
    var showRegionPicker by remember { mutableStateOf(false) }
    // In ug mode the Uyghur region is shown and falls back to Chinese. For example regionUg ""
    // with regionZh "A B C" shows "A B C". Other languages always show the Chinese region.
    val shownRegion = if (lang.lang == "ug") regionUg.ifEmpty { regionZh } else regionZh

    ModalBottomSheet(onDismissRequest = onDismiss, shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), containerColor = Color.White) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
            Box(Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                Text(if (address == null) tr("add_address") else tr("edit_address"), fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                Text("×", modifier = Modifier.align(Alignment.CenterEnd).clickable { onDismiss() }, fontSize = 22.sp, color = Color(0xFF999A9B))
            }
            FormRow(tr("contact_name")) { BasicTextField(name, { name = it }, Modifier.weight(1f)) }
            FormRow(tr("phone")) { BasicTextField(mobile, { mobile = it }, Modifier.weight(1f)) }
            // 地区行（点击打开三级地区选择）
            FormRow(tr("select_region"), { showRegionPicker = true }) {
                if (shownRegion.isBlank()) Text(tr("select_region"), color = Color(0xFFB5B5B5)) else Text(shownRegion)
            }
            FormRow(tr("detail_addr")) { BasicTextField(detail, { detail = it }, Modifier.weight(1f)) }
            Spacer(Modifier.height(14.dp))
            Button(enabled = !saving, onClick = {
                saving = true
                scope.launch {
                    // An error from add or modify is shown and the sheet stays open with what was
                    // typed. On success it closes, and closing triggers the list reload in the
                    // parent. The saving flag keeps the button disabled so a second tap cannot
                    // submit twice.
                    runCatching {
                        // Both region strings are sent in either case. Update also sends the
                        // original address id, read with i.
                        if (address == null) call { app.net.api.addressCreate(mapOf("name" to name, "mobile" to mobile, "region" to regionZh, "region_ug" to regionUg, "detail" to detail)) }
                        else call { app.net.api.addressUpdate(mapOf("id" to i(address, "id"), "name" to name, "mobile" to mobile, "region" to regionZh, "region_ug" to regionUg, "detail" to detail)) }
                    }.onSuccess { onDismiss() }.onFailure { app.toast(it.message ?: "") }
                    // Runs after either outcome, after onDismiss on success as well, so the button
                    // is enabled again when the sheet stays open.
                    saving = false
                }
            }, modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brand)) { Text(tr("save"), color = Color.White, fontSize = 15.sp) }
        }
    }

    if (showRegionPicker) {
        // The picker returns both strings in one call and closes only itself, so the form stays
        // open with the new region.
        RegionPickerSheet(onPick = { zh, ug -> regionZh = zh; regionUg = ug; showRegionPicker = false }, onDismiss = { showRegionPicker = false })
    }
}

/**
 * Label in a fixed 70dp column, then content in RowScope so fields can use weight(1f). The row is
 * clickable only when onClick is given. A 0.5dp divider is drawn below every row.
 */
@Composable
internal fun FormRow(label: String, onClick: (() -> Unit)? = null, content: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth().let { if (onClick != null) it.clickable { onClick() } else it }.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.width(70.dp), color = Color(0xFF333333), fontSize = 14.sp)
        content()
    }
    Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color(0xFFF2F2F2)))
}

/**
 * Shared fetch: it raises loading, requests the address list with q() parameters and replaces the
 * list with getObjs of the reply. Any exception keeps the previous list. loading is lowered in
 * both cases, and nothing is rethrown, so callers need no error handling.
 */
internal suspend fun load(loading: MutableState<Boolean>, app: App, list: MutableState<List<JsonObject>>) {
    loading.value = true
    try { val r = call { app.net.api.addressList(q()) }; list.value = getObjs(r) } catch (_: Exception) {}
    loading.value = false
}

/** 三级地区选择器：省 → 市 → 区县，面包屑可回退 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RegionPickerSheet(onPick: (String, String) -> Unit, onDismiss: () -> Unit) {
    val langStore = LocalLang.current
    val provinces = RegionTree.provinces()
    // 当前选中路径
    var prov by remember { mutableStateOf<RegionNode?>(null) }
    var city by remember { mutableStateOf<RegionNode?>(null) }
    // 层级：0=选省 1=选市 2=选区县
    var level by remember { mutableIntStateOf(0) }
    val list = when (level) {
        0 -> provinces
        // A missing parent yields an empty list instead of failing.
        1 -> prov?.let { RegionTree.cities(it) } ?: emptyList()
        else -> city?.let { RegionTree.districts(it) } ?: emptyList()
    }
    // Rebuilt only when prov or city changes. For example, after choosing province P and city C it
    // is [P, C], in the name for the current language.
    val pathNames = remember(prov, city) {
        buildList {
            prov?.let { add(if (langStore.lang == "ug") it.nameUg else it.name) }
            city?.let { add(if (langStore.lang == "ug") it.nameUg else it.name) }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), containerColor = Color.White) {
        Column(Modifier.fillMaxWidth().height(480.dp)) {
            Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp), contentAlignment = Alignment.Center) {
                Text(tr("region"), fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                Text("×", modifier = Modifier.align(Alignment.CenterEnd).clickable { onDismiss() }, color = Color(0xFFBBBBBB), fontSize = 22.sp)
            }
            // 面包屑
            if (pathNames.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.Top) {
                    // At most two crumbs exist. Tapping the first goes back to provinces and
                    // clears both choices; tapping the second goes back to cities and clears only
                    // city. The last crumb is drawn in brand colour, so with [P, C] at level 2, C
                    // is highlighted.
                    pathNames.forEachIndexed { i, crumb ->
                        Text(crumb, modifier = Modifier.padding(end = 16.dp).clickable {
                            if (i == 0) { level = 0; prov = null; city = null } else if (i == 1) { level = 1; city = null }
                        }, color = if (i == pathNames.lastIndex && i < 2) brand else Color(0xFF999999), fontSize = 13.sp)
                    }
                }
                Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color(0xFFF2F2F2)))
            }
            // 列表
            LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
                items(list) { item ->
                    Row(Modifier.fillMaxWidth().clickable {
                        // Level 1 is reached only after prov is set and level 2 only after city is
                        // set, and the crumbs clear city whenever they leave level 2. The non-null
                        // assertions below therefore hold. The sheet does not close itself; the
                        // form's onPick closes it.
                        when (level) {
                            0 -> { prov = item; level = 1 }
                            1 -> { city = item; level = 2 }
                            else -> { pickRegion(prov!!, city!!, item, onPick) }
                        }
                    }.padding(horizontal = 20.dp, vertical = 16.dp)) {
                        Text(if (langStore.lang == "ug") item.nameUg else item.name, color = Color(0xFF333536), fontSize = 14.sp)
                    }
                    Box(Modifier.fillMaxWidth().height(0.5.dp).background(Color(0xFFF2F2F2)))
                }
            }
        }
    }
}

/**
 * Joins the three names with spaces and drops empty ones, so no double spaces appear. For the
 * Uyghur string each node falls back on its own to its Chinese name: province nameUg "" with name
 * "A" gives "A" in that position.
 */
private fun pickRegion(prov: RegionNode, city: RegionNode, dist: RegionNode, onPick: (String, String) -> Unit) {
    onPick(
        listOf(prov.name, city.name, dist.name).filter { it.isNotEmpty() }.joinToString(" "),
        listOf(prov.nameUg.ifEmpty { prov.name }, city.nameUg.ifEmpty { city.name }, dist.nameUg.ifEmpty { dist.name }).filter { it.isNotEmpty() }.joinToString(" ")
    )
}
