/*
 * Hosts the chat room screen. It creates every piece of screen state once and sets up the
 * permission and camera launchers, whose callbacks load gallery images, take and send a photo, or
 * send the location. Two effects run beside the UI: one loads the entry goods when goodsId is a
 * positive number, and one reloads history every five seconds. All of it is then passed to
 * ChatRoomScreenContent.
 */
package com.seldetix.app.feature.chat

import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.s
import com.seldetix.app.feature.search.recentImageUris
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The initial value is used only on the first composition, so shopName keeps the first shop passed
 * in even if the parameter changes later.
 */
@Composable
private fun <T> rs(v: T): MutableState<T> = remember { mutableStateOf(v) }

/** Chat room: owns the state and the launchers, loads the entry goods and polls the history, then draws ChatRoomScreenContent. */
@Composable
fun ChatRoomScreen(nav: NavHostController, merchantId: String, shop: String, goodsId: String) {
    val app = App.get()
    val context = LocalContext.current
    val langStore = LocalLang.current
    val isUg = langStore.lang == "ug"
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // One counter per screen, handed to every send path.
    val localIdSeq = remember { AtomicLong() }
    val msgs = rs(emptyList<JsonObject>()); val pending = rs(emptyList<JsonObject>())
    val shopName = rs(shop); val shopLogo = rs(""); val usedWelcome = rs(emptySet<Long>())
    val input = rs(""); val lastId = rs(0L); val previewUrl = rs<String?>(null)
    val entryGoods = rs<JsonObject?>(null); val entrySpecIndex = rs(0)
    val showEmoji = rs(false); val showPlus = rs(false); val pickerType = rs("")
    val pickerGoods = rs(emptyList<JsonObject>()); val pickerOrders = rs(emptyList<JsonObject>())
    val galleryPhotos = rs(emptyList<Uri>()); val showGallery = rs(false); val cameraPhotoUri = rs<Uri?>(null)
    val showComplaintSheet = rs(false); val uploading = rs(false); val inputMode = rs(InputMode.TEXT)
    val recorder = rs<MediaRecorder?>(null); val audioFile = rs<File?>(null); val recordingStartTime = rs(0L)
    val recordingOverlay = rs(false); val skuDialogGoods = rs<JsonObject?>(null)
    val complaintType = rs(0); val complaintText = rs("")

    // A denial does nothing. On a grant, images load off the main thread before the gallery is
    // shown.
    val galleryPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) scope.launch { galleryPhotos.value = withContext(Dispatchers.IO) { recentImageUris(context) }; showGallery.value = true }
    }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val u = cameraPhotoUri.value
        // Sends only when the capture reported success and a target URI was set by the permission
        // callback.
        if (ok && u != null) sendImage(u, scope, context, app, langStore, localIdSeq, listState, merchantId, goodsId, uploading, pending, lastId, shopName, shopLogo, msgs)
    }
    val cameraPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) {
            // The authority must match the app's FileProvider declaration; each grant creates a
            // new timestamped file in the cache dir.
            val u = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(context.cacheDir, "chat_${System.currentTimeMillis()}.jpg"))
            cameraPhotoUri.value = u
            cameraLauncher.launch(u)
        }
    }
    val locPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions(),
        ChatRoomMapHandler(isUg, app, scope, localIdSeq, pending, listState, merchantId, goodsId, input, langStore, shopName, shopLogo, msgs, lastId))
    // The callback is empty, so granting does not start recording.
    val voicePermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    // Keyed on goodsId. A non-numeric or non-positive id skips the load, and a failure or
    // non-object result leaves entryGoods null.
    LaunchedEffect(goodsId) {
        val gid = goodsId.toIntOrNull() ?: 0
        if (gid > 0) entryGoods.value = runCatching { call { loadGoodsDetail(app, gid) } }.getOrNull() as? JsonObject
    }
    LaunchedEffect(merchantId) {
        // Runs until the effect is cancelled by leaving the screen or a new merchantId;
        // runCatching keeps one failed load from ending the loop.
        while (true) {
            runCatching { loadHistory(app, merchantId, lastId, langStore, shopName, shopLogo, msgs) }
            delay(5_000)
        }
    }
    val count = msgs.value.size + pending.value.size
    // Scrolls only when the total count changes, for example 3 loaded plus 1 pending scrolls to
    // index 3.
    LaunchedEffect(count) { if (count > 0) listState.animateScrollToItem(count - 1) }

    // The call returns a function that is invoked at once to draw the content.
    ChatRoomScreenContent(shopName, nav, scope, app, merchantId, context, galleryPermLauncher, cameraLauncher, cameraPermLauncher, locPermLauncher,
        localIdSeq, listState, goodsId, langStore, voicePermLauncher, isUg, app.profile.s("avatar"), msgs, pending, shopLogo, usedWelcome, input, lastId,
        previewUrl, entryGoods, entrySpecIndex, showEmoji, showPlus, pickerType, pickerGoods, pickerOrders, galleryPhotos, showGallery, cameraPhotoUri,
        showComplaintSheet, uploading, inputMode, recorder, audioFile, recordingStartTime, recordingOverlay, skuDialogGoods, complaintType, complaintText)()
}
