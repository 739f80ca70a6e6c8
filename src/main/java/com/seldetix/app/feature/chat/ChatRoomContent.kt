/*
 * Draws the chat room screen from state holders owned by the caller. The column stacks, top to
 * bottom, the message list, an optional goods entry bar, the emoji, extend and gallery panels, an
 * upload progress bar and the input bar. After the column, the outer Box draws the goods or order
 * picker, the SKU dialog, the recording overlay, the complaint sheet and the image preview, in
 * that order, so they lie over the column. User actions go to top-level helpers such as sendText,
 * sendImage, sendEntryGoods and sendGoodsSku, and each helper receives the same state holders this
 * screen reads. The input bar callbacks turn the emoji and plus panels into alternatives: opening
 * either one closes the other and also hides the gallery.
 */
package com.seldetix.app.feature.chat

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.NetImage
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.DividerLine
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own. Every flag, list and text is a MutableState passed in by the caller.
 * The screen recomposes whenever the helpers or the items write to those holders, and it keeps its
 * state for as long as the caller keeps the same holders. The launchers are passed through
 * unchanged to the helpers that start permission requests, the camera or recording.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ChatRoomContent(
    private val scope: CoroutineScope,
    private val app: com.seldetix.app.App,
    private val merchantId: String,
    private val context: android.content.Context,
    private val galleryPermLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val cameraLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPermLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val locPermLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val localIdSeq: java.util.concurrent.atomic.AtomicLong,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val goodsId: String,
    private val langStore: LangStore,
    private val voicePermLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val isUg: Boolean,
    private val myAvatar: String,
    private val nav: androidx.navigation.NavHostController,
    private val msgs: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val pending: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val shopName: androidx.compose.runtime.MutableState<String>,
    private val shopLogo: androidx.compose.runtime.MutableState<String>,
    private val usedWelcome: androidx.compose.runtime.MutableState<Set<Long>>,
    private val input: androidx.compose.runtime.MutableState<String>,
    private val lastId: androidx.compose.runtime.MutableState<Long>,
    private val previewUrl: androidx.compose.runtime.MutableState<String?>,
    private val entryGoods: androidx.compose.runtime.MutableState<JsonObject?>,
    private val entrySpecIndex: androidx.compose.runtime.MutableState<Int>,
    private val showEmoji: androidx.compose.runtime.MutableState<Boolean>,
    private val showPlus: androidx.compose.runtime.MutableState<Boolean>,
    private val pickerType: androidx.compose.runtime.MutableState<String>,
    private val pickerGoods: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val pickerOrders: androidx.compose.runtime.MutableState<List<JsonObject>>,
    private val galleryPhotos: androidx.compose.runtime.MutableState<List<Uri>>,
    private val showGallery: androidx.compose.runtime.MutableState<Boolean>,
    private val cameraPhotoUri: androidx.compose.runtime.MutableState<Uri?>,
    private val showComplaintSheet: androidx.compose.runtime.MutableState<Boolean>,
    private val uploading: androidx.compose.runtime.MutableState<Boolean>,
    private val inputMode: androidx.compose.runtime.MutableState<InputMode>,
    private val recorder: androidx.compose.runtime.MutableState<android.media.MediaRecorder?>,
    private val audioFile: androidx.compose.runtime.MutableState<java.io.File?>,
    private val recordingStartTime: androidx.compose.runtime.MutableState<Long>,
    private val recordingOverlay: androidx.compose.runtime.MutableState<Boolean>,
    private val skuDialogGoods: androidx.compose.runtime.MutableState<JsonObject?>,
    private val complaintType: androidx.compose.runtime.MutableState<Int>,
    private val complaintText: androidx.compose.runtime.MutableState<String>,
) {
    // Must run inside composition, since it is a composable. The pad parameter is applied first
    // and imePadding second, so the layout sits inside the scaffold bars and the input bar moves
    // up above the soft keyboard.
    @Composable
    operator fun invoke(pad: PaddingValues) {
        Box(modifier = Modifier.fillMaxSize().padding(pad).imePadding()) {
            Column(modifier = Modifier.fillMaxSize()) {
                // The weight gives the list only the height left after every visible panel and the
                // input bar. Opening a panel therefore shrinks the list, and the input area is not
                // pushed off screen.
                Box(modifier = Modifier.weight(1f)) {
                    // This listState is the same instance passed to the send helpers and to each
                    // ChatRoomItem, so they all act on this list.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().background(bgGray),
                        state = listState,
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The hint appears only when both lists are empty. It is added without a
                        // key, so it never collides with the message keys.
                        if (msgs.value.isEmpty() && pending.value.isEmpty()) item {
                            Box(modifier = Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                                Text(tr("empty_start_chat"), color = textSub, fontSize = 13.sp)
                            }
                        }
                        // Confirmed messages come first and pending ones are appended after them.
                        // For example, 3 messages in msgs and 1 in pending give 4 rows, with the
                        // pending one last. LazyColumn rejects duplicate keys, so a pending entry
                        // must not share its id with any entry in msgs or anywhere else in the
                        // combined list.
                        val all = msgs.value + pending.value
                        items(all, key = { it.l("id") }) { m ->
                            ChatRoomItem(m, myAvatar, localIdSeq, scope, listState, merchantId, goodsId, app, langStore, nav, shopName, shopLogo, usedWelcome, input, pending, lastId, msgs, previewUrl)
                        }
                    }
                }

                // ========== 商品入口栏 ==========
                val eg = entryGoods.value
                // The bar is shown only while entryGoods is non-null. The × in the corner sets it
                // to null, which removes the bar together with its remembered dropdown flag.
                if (eg != null) {
                    // Elements of skus that are not JSON objects are dropped, so the index stored
                    // in entrySpecIndex counts only the object entries.
                    val skus = eg.arr("skus").filterIsInstance<JsonObject>()
                    // getOrNull turns an index that is out of range into null instead of throwing.
                    // For example, index 2 with two SKUs gives null, so the label falls back to
                    // tr("select_spec") and the price falls back to the goods price.
                    val selectedSku = skus.getOrNull(entrySpecIndex.value)
                    // An empty SKU price counts as missing. For example, a selected SKU with price
                    // "" on goods with price "59" shows ¥59, while a SKU price of "45" shows ¥45.
                    val price = selectedSku?.s("price")?.ifEmpty { null } ?: eg.s("price")
                    // The dropdown's open flag is remembered inside the eg != null branch. Closing
                    // the bar discards the flag, so a bar shown again starts with its menu closed.
                    val showPicker = remember { mutableStateOf(false) }
                    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp)) {
                        // For the cover, an empty "cover" falls back to firstImg(). Any value that
                        // does not start with "http" is passed through imgUrl first.
                        Row(
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardBg())
                                .padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            // 封面图
                            com.seldetix.app.core.ui.NetImage(eg.s("cover").ifEmpty { eg.firstImg() }.let { if (it.startsWith("http")) it else imgUrl(it) }, modifier = Modifier.size(45.dp), cornerRadius = 6.dp)
                            Spacer(Modifier.width(8.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(langStore.name(eg.s("name_zh"), eg.s("name_ug")), fontSize = 12.sp, color = textMain, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // 规格选择器
                                if (skus.isNotEmpty()) {
                                    Box {
                                        // The label shows the selected SKU's spec_text. When no
                                        // SKU is selected or its spec_text is empty, it shows
                                        // tr("select_spec") instead. Tapping the label opens the
                                        // dropdown.
                                        Text((selectedSku?.s("spec_text")?.ifEmpty { null } ?: tr("select_spec")), fontSize = 11.sp, color = brand,
                                            modifier = Modifier.clickable { showPicker.value = true }
                                                .padding(vertical = 2.dp))
                                        DropdownMenu(expanded = showPicker.value, onDismissRequest = { showPicker.value = false }) {
                                            // Each menu entry shows spec_text, or spec_1 when
                                            // spec_text is empty. A pick stores only the index,
                                            // and the bar works out the SKU and price again from
                                            // that index on the next recomposition.
                                            skus.forEachIndexed { idx, sku ->
                                                DropdownMenuItem(
                                                    text = { Text(sku.s("spec_text").ifEmpty { sku.s("spec_1") }, fontSize = 11.sp) },
                                                    onClick = { entrySpecIndex.value = idx; showPicker.value = false }
                                                )
                                            }
                                        }
                                    }
                                }
                                // The price string is shown exactly as read, behind a ¥ sign, with
                                // no number formatting.
                                NumText("¥$price", Orange, 13.sp, bold = true)
                            }
                            // The send button hands over the entryGoods and entrySpecIndex holders
                            // themselves, so sendEntryGoods reads the current selection when it
                            // runs. This bar never clears entryGoods after a send; only the × does
                            // that here.
                            Box(modifier = Modifier.clip(RoundedCornerShape(15.dp)).background(brand)
                                .clickable { sendEntryGoods(entryGoods, entrySpecIndex, langStore, scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, shopName, shopLogo, msgs) }
                                .padding(horizontal = 14.dp, vertical = 8.dp)) {
                                Text(tr("chat_send_goods"), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        // × 关闭按钮
                        Text("×", color = Color(0xFFCCCCCC), fontSize = 18.sp,
                            modifier = Modifier.align(Alignment.TopEnd).offset(x = (-6).dp)
                                .clickable { entryGoods.value = null }
                                .padding(4.dp))
                    }
                }
                // ========== emoji panel ==========
                if (showEmoji.value) {
                    Column(modifier = Modifier.fillMaxWidth().background(cardBg()).padding(8.dp)) {
                        // Rows hold up to 9 emojis each. For example, 20 emojis give rows of 9, 9
                        // and 2.
                        ChatEmojis.chunked(9).forEach { row ->
                            Row(modifier = Modifier.fillMaxWidth()) {
                                // Tapping an emoji appends it to the end of the input text,
                                // whatever the cursor position.
                                row.forEach { e ->
                                    Text(e, modifier = Modifier.weight(1f).clickable { input.value += e }.padding(vertical = 6.dp), fontSize = 22.sp, textAlign = TextAlign.Center)
                                }
                                // The short last row is padded with weighted spacers so its cells
                                // keep the width of a full row. A row of 2 gets 7 spacers.
                                repeat(9 - row.size) { Spacer(Modifier.weight(1f)) }
                            }
                        }
                    }
                }

                if (showPlus.value) {
                    // The lambda is rebuilt only when the scope, app, merchantId, context or one
                    // of the four launchers changes. The other state holders it captures are not
                    // keys, so handleExtendItem always receives the holder objects from the first
                    // build of the lambda.
                    val handleItem = remember(scope, app, merchantId, context, galleryPermLauncher, cameraLauncher, cameraPermLauncher, locPermLauncher) { { index: Int ->
                            handleExtendItem(context, cameraLauncher, cameraPermLauncher, locPermLauncher, scope, showPlus, pickerType, app, merchantId, pickerGoods, pickerOrders, galleryPermLauncher, showEmoji, galleryPhotos, showGallery, cameraPhotoUri, showComplaintSheet, index)
                        } }
                    // ExtendPanel reports only an index, and handleExtendItem maps that index to
                    // an action.
                    ExtendPanel(onItemClick = handleItem)
                }

                // ========== 相册网格面板 ==========
                if (showGallery.value) {
                    Column(modifier = Modifier.fillMaxWidth().background(cardBg())) {
                        // 标题栏
                        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(tr("chat_recent_photos"), color = textMain, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            // Closing the gallery only hides it. galleryPhotos is left as it is.
                            Text("×", color = Color(0xFF999999), fontSize = 20.sp, modifier = Modifier.clickable { showGallery.value = false }.padding(horizontal = 6.dp))
                        }
                        // With no photos, a placeholder is shown instead of the grid.
                        if (galleryPhotos.value.isEmpty()) {
                            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 30.dp), contentAlignment = Alignment.Center) {
                                Text(tr("empty_data"), color = textSub, fontSize = 13.sp)
                            }
                        } else {
                            // The grid has 4 columns and a fixed height of 280dp, so it scrolls
                            // within that height instead of growing the panel.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(4),
                                modifier = Modifier.fillMaxWidth().height(280.dp)
                            ) {
                                items(galleryPhotos.value) { thumbUri ->
                                    val thumb = remember(thumbUri) { thumbUri.toString() }
                                    NetImage(thumb, modifier = Modifier.padding(2.dp).aspectRatio(1f).clickable {
                                        // The gallery is hidden before the upload starts, so the
                                        // panel disappears at once. sendImage receives the
                                        // uploading holder that drives the progress bar below.
                                        showGallery.value = false
                                        sendImage(thumbUri, scope, context, app, langStore, localIdSeq, listState, merchantId, goodsId, uploading, pending, lastId, shopName, shopLogo, msgs)
                                    })
                                }
                            }
                        }
                    }
                }

                // ========== 上传进度 ==========
                if (uploading.value) {
                    // Shown for as long as uploading is true, whichever part of the code set it.
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = brand)
                }

                // ========== 输入栏 ==========
                ChatInputBar(
                    input = input.value,
                    onInputChange = { input.value = it },
                    mode = inputMode.value,
                    onModeChange = { inputMode.value = it },
                    showEmojiPanel = showEmoji.value,
                    showPlusPanel = showPlus.value,
                    onShowEmojiChange = { show -> showEmoji.value = show; if (show) { showPlus.value = false; showGallery.value = false } },
                    onShowPlusChange = { show -> showPlus.value = show; if (show) { showEmoji.value = false; showGallery.value = false } },
                    onSend = { sendText(app, input, scope, localIdSeq, pending, listState, merchantId, goodsId, lastId, langStore, shopName, shopLogo, msgs) },
                    onVoiceStart = { startRecording(context, voicePermLauncher, app, recorder, audioFile, recordingStartTime, recordingOverlay) },
                    onVoiceStop = { dur -> stopRecording(app, isUg, scope, recordingOverlay, recorder, audioFile, recordingStartTime, langStore, localIdSeq, pending, listState, merchantId, goodsId, lastId, shopName, shopLogo, msgs, dur) },
                )
            }

            // ========== 商品/订单选择器 ==========
            if (pickerType.value.isNotEmpty()) {
                // An empty pickerType means the picker is closed. This dimmed layer covers the
                // whole screen, and tapping it closes the picker by clearing the type.
                Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000))
                    .clickable { pickerType.value = "" })
                // The sheet takes 70% of the height, is anchored to the bottom and is drawn after
                // the dimmed layer, so it lies over it.
                Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(0.7f).clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)).background(cardBg())
                    .clickable(enabled = false) {}) {
                    Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                        // Only "goods" selects the goods title. Any other non-empty value shows
                        // the order title and order rows.
                        Text(if (pickerType.value == "goods") tr("chat_choose_goods") else tr("chat_choose_order"), color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    DividerLine()
                    // The list shown is chosen by the same comparison as the title, so title and
                    // rows always match.
                    val source = if (pickerType.value == "goods") pickerGoods.value else pickerOrders.value
                    if (source.isEmpty()) {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
                            Text(tr("empty_data"), color = textSub, fontSize = 13.sp)
                        }
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            items(source) { item ->
                                Row(modifier = Modifier.fillMaxWidth().clickable {
                                    // onPickerItemClick receives the pickerType and skuDialogGoods
                                    // holders. Setting skuDialogGoods opens the SKU dialog below,
                                    // and clearing pickerType closes this picker.
                                    onPickerItemClick(item, scope, app, langStore, localIdSeq, listState, merchantId, goodsId, pickerType, skuDialogGoods, pending, lastId, shopName, shopLogo, msgs)
                                }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // Goods rows show an image, the name and the price. Order rows
                                    // show only text, because they read other fields.
                                    if (pickerType.value == "goods") {
                                        NetImage(item.s("cover").ifEmpty { item.firstImg() }.let { if (it.startsWith("http")) it else imgUrl(it) }, modifier = Modifier.size(48.dp), cornerRadius = 4.dp)
                                        Spacer(Modifier.width(8.dp))
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(langStore.name(item.s("name_zh"), item.s("name_ug")), fontSize = 13.sp, color = textMain, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                            // Goods rows read "price", while order rows below read
                                            // "order_no" and "total_amount". The two lists carry different
                                            // fields.
                                            NumText("¥${item.s("price")}", brand, 12.sp, bold = true)
                                        }
                                    } else {
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(item.s("order_no"), fontSize = 13.sp, color = textMain)
                                            Text("¥${item.s("total_amount")}", fontSize = 12.sp, color = textSub)
                                        }
                                    }
                                }
                                // A divider follows every row, including the last one.
                                DividerLine()
                            }
                        }
                    }
                }
            }

            // ========== SKU选择对话框 ==========
            val dialog = skuDialogGoods.value
            // The dialog stays open while skuDialogGoods is non-null. The confirm button, the
            // dismiss button and an outside tap only clear it; a message is sent only when a SKU
            // row is tapped.
            if (dialog != null) {
                // Non-object entries are dropped. With no SKUs left, the dialog shows only the
                // goods name and the divider.
                val skus = dialog.arr("skus").filterIsInstance<JsonObject>()
                AlertDialog(
                    onDismissRequest = { skuDialogGoods.value = null },
                    confirmButton = {
                        TextButton(onClick = { skuDialogGoods.value = null }) { Text(tr("done")) }
                    },
                    dismissButton = {
                        TextButton(onClick = { skuDialogGoods.value = null }) { Text(tr("cancel")) }
                    },
                    title = {
                        Text(tr("select_spec"), color = textMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    },
                    text = {
                        Column {
                            // 商品名
                            Text(langStore.name(dialog.s("name_zh"), dialog.s("name_ug")), color = textSub, fontSize = 12.sp)
                            DividerLine()
                            skus.forEach { sku ->
                                val text = sku.s("spec_text")
                                Row(modifier = Modifier.fillMaxWidth().clickable {
                                    // The dialog and the picker are both closed before the send,
                                    // so both overlays vanish at once. The goods object was read
                                    // into the local dialog before this, so the send still gets it
                                    // after skuDialogGoods is cleared.
                                    skuDialogGoods.value = null
                                    pickerType.value = ""
                                    sendGoodsSku(dialog, sku, langStore, localIdSeq, scope, listState, merchantId, goodsId, app, pending, lastId, shopName, shopLogo, msgs)
                                }.padding(vertical = 8.dp)) {
                                    // An empty spec_text leaves the row blank, but the row can
                                    // still be tapped and still sends that SKU.
                                    Text(text, color = textMain, fontSize = 13.sp)
                                }
                                DividerLine()
                            }
                        }
                    }
                )
            }

            // ========== 录音中浮层 ==========
            VoiceRecordingOverlay(recordingOverlay.value)

            // ========== 投诉弹窗 ==========
            if (showComplaintSheet.value) {
                // Dismissing the sheet clears showComplaintSheet. The same holder is also given to
                // ComplaintSheetContent.
                ModalBottomSheet(onDismissRequest = { showComplaintSheet.value = false }, containerColor = cardBg()) {
                    // The complaint type and text live in caller-owned holders, so they keep their
                    // values after the sheet closes and opens again.
                    ComplaintSheetContent(isUg, complaintType, complaintText, localIdSeq, scope, listState, merchantId, goodsId, app, langStore, showComplaintSheet, pending, lastId, shopName, shopLogo, msgs)
                }
            }

            // ========== 图片预览弹窗 ==========
            val previewUrlValue = previewUrl.value

            // previewUrl is read once into a local value so the non-null check carries into the
            // dialog. ChatRoomItem receives the previewUrl holder.
            if (previewUrlValue != null) {
                // usePlatformDefaultWidth = false lets the black preview fill the whole screen
                // width instead of the default dialog width.
                androidx.compose.ui.window.Dialog(
                    onDismissRequest = { previewUrl.value = null },
                    properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().background(Color.Black),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // ContentScale.Fit scales the image to fit inside the padded width and
                        // shows it whole, without cropping.
                        AsyncImage(
                            model = previewUrlValue,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            contentScale = ContentScale.Fit
                        )
                        Spacer(Modifier.height(20.dp))
                        // The button and an outside dismiss do the same thing: both set previewUrl
                        // back to null, which removes the dialog.
                        Button(
                            onClick = { previewUrl.value = null }
                        ) { Text(tr("dismiss")) }
                    }
                }
            }
        }
    }
}
