/*
 * Builds the chat room screen from a Scaffold whose top bar shows the shop name with a back
 * control and whose body is ChatRoomContent. The class keeps no state of its own. Every
 * MutableState, launcher, scope and id counter comes in through the constructor and is handed
 * straight to ChatRoomContent, so whoever creates this object owns that state. shopName and nav go
 * to both the top bar and the content. A shop name that changes through that shared state
 * therefore appears in the title on the next recomposition.
 */
package com.seldetix.app.feature.chat

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.ui.bgGray
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

// 聊天室页面骨架：顶栏 + 内容区
internal class ChatRoomScreenContent(
    private val shopName: MutableState<String>,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val app: App,
    private val merchantId: String,
    private val context: Context,
    private val galleryPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val locPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val localIdSeq: AtomicLong,
    private val listState: LazyListState,
    private val goodsId: String,
    private val langStore: LangStore,
    private val voicePermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val isUg: Boolean,
    private val myAvatar: String,
    private val msgs: MutableState<List<JsonObject>>,
    private val pending: MutableState<List<JsonObject>>,
    private val shopLogo: MutableState<String>,
    private val usedWelcome: MutableState<Set<Long>>,
    private val input: MutableState<String>,
    private val lastId: MutableState<Long>,
    private val previewUrl: MutableState<String?>,
    private val entryGoods: MutableState<JsonObject?>,
    private val entrySpecIndex: MutableState<Int>,
    private val showEmoji: MutableState<Boolean>,
    private val showPlus: MutableState<Boolean>,
    private val pickerType: MutableState<String>,
    private val pickerGoods: MutableState<List<JsonObject>>,
    private val pickerOrders: MutableState<List<JsonObject>>,
    private val galleryPhotos: MutableState<List<Uri>>,
    private val showGallery: MutableState<Boolean>,
    private val cameraPhotoUri: MutableState<Uri?>,
    private val showComplaintSheet: MutableState<Boolean>,
    private val uploading: MutableState<Boolean>,
    private val inputMode: MutableState<InputMode>,
    private val recorder: MutableState<MediaRecorder?>,
    private val audioFile: MutableState<File?>,
    private val recordingStartTime: MutableState<Long>,
    private val recordingOverlay: MutableState<Boolean>,
    private val skuDialogGoods: MutableState<JsonObject?>,
    private val complaintType: MutableState<Int>,
    private val complaintText: MutableState<String>,
) {
    // Being a @Composable operator, this is called as screenContent() from inside a composition.
    // Each composition calls ChatRoomContent with the captured fields and invokes the result with
    // the Scaffold's inset. The inset reaches the content only through that second call, not
    // through the named arguments. Only the MutableState holders are passed, never their current
    // values, so each value is read wherever ChatRoomContent reads it rather than being fixed at
    // this call.
    @Composable operator fun invoke() {
    // Scaffold passes the space taken by the top bar to the content as inset. ChatRoomContent has
    // to apply it as padding, or its content would be drawn under TopBarLayoutContent. bgGray
    // fills the area behind both.
    Scaffold(
        topBar = { TopBarLayoutContent(shopName = shopName, nav = nav) },
        containerColor = bgGray
    ) { inset ->
        ChatRoomContent(
            scope = scope, app = app, merchantId = merchantId, context = context,
            galleryPermLauncher = galleryPermLauncher, cameraLauncher = cameraLauncher,
            cameraPermLauncher = cameraPermLauncher,
            locPermLauncher = locPermLauncher, localIdSeq = localIdSeq, listState = listState,
            goodsId = goodsId, langStore = langStore, voicePermLauncher = voicePermLauncher,
            isUg = isUg, myAvatar = myAvatar, nav = nav, msgs = msgs, pending = pending,
            shopName = shopName, shopLogo = shopLogo, usedWelcome = usedWelcome, input = input,
            lastId = lastId, previewUrl = previewUrl, entryGoods = entryGoods,
            entrySpecIndex = entrySpecIndex, showEmoji = showEmoji, showPlus = showPlus,
            pickerType = pickerType, pickerGoods = pickerGoods, pickerOrders = pickerOrders,
            galleryPhotos = galleryPhotos, showGallery = showGallery,
            cameraPhotoUri = cameraPhotoUri, showComplaintSheet = showComplaintSheet,
            uploading = uploading, inputMode = inputMode, recorder = recorder,
            audioFile = audioFile, recordingStartTime = recordingStartTime,
            recordingOverlay = recordingOverlay, skuDialogGoods = skuDialogGoods,
            complaintType = complaintType, complaintText = complaintText
        )(inset)
    }
}
}
