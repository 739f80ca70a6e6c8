/*
 * Runs the chat room's "+" panel actions, voice recording and location sending. Panel choices
 * either open a picker after loading goods or orders, open the complaint sheet, or only ask for a
 * permission; the permission callbacks in the chat screen do the rest. Recording keeps the
 * recorder, file and start time in shared state from startRecording until stopRecording reads them
 * back, so the two must be called as a pair. Voice and location both end in sendRich with a
 * msg_type and an extra object.
 */
package com.seldetix.app.feature.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.objs
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Split on single spaces, so entries made of several code points, such as the ones carrying a
 * variation selector, each stay one string.
 */
internal val ChatEmojis = "😀 😁 😂 🤣 😊 😍 😘 😜 😎 🤔 😏 😢 😭 😡 😱 👍 👎 👏 🙏 💪 👌 ✌️ ❤️ 💔 🌹 🎉 🔥".split(" ")

/** "+" panel entry by its ExtendPanel index: 0 goods, 1 order, 2 photos, 3 camera, 4 location, 5 complaint. */
internal fun handleExtendItem(context: Context, cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>, cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>, locPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, scope: CoroutineScope, showPlus: MutableState<Boolean>, pickerType: MutableState<String>, app: App, merchantId: String, pickerGoods: MutableState<List<JsonObject>>, pickerOrders: MutableState<List<JsonObject>>, galleryPermLauncher: ManagedActivityResultLauncher<String, Boolean>, showEmoji: MutableState<Boolean>, galleryPhotos: MutableState<List<Uri>>, showGallery: MutableState<Boolean>, cameraPhotoUri: MutableState<Uri?>, showComplaintSheet: MutableState<Boolean>, index: Int) {
    // Both panels close for every index, so an index outside 0..5 only closes them.
    showPlus.value = false
    showEmoji.value = false
    when (index) {
        // The picker type is set before the fetch returns, so the picker shows the previous list
        // until then; any failure leaves an empty list.
        0 -> { pickerType.value = "goods"; scope.launch { pickerGoods.value = runCatching { call { fetchGoodsPage(app, merchantId) }.objs }.getOrDefault(emptyList()) } }
        1 -> { pickerType.value = "order"; scope.launch { pickerOrders.value = runCatching { call { fetchOrderPage(app) }.objs }.getOrDefault(emptyList()) } }
        // The permission asked for depends on the API level: 33 and up uses READ_MEDIA_IMAGES. On
        // a grant, the screen's callback loads recent images and opens the gallery.
        2 -> galleryPermLauncher.launch(if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
        3 -> cameraPermLauncher.launch(Manifest.permission.CAMERA)
        // Both location permissions are asked for together; onChatRoomMap goes on if either is
        // granted.
        4 -> locPermLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        5 -> showComplaintSheet.value = true
    }
}

/** Starts recording into the cache dir; without RECORD_AUDIO asks for it first. */
internal fun startRecording(context: Context, voicePermLauncher: ManagedActivityResultLauncher<String, Boolean>, app: App, recorder: MutableState<MediaRecorder?>, audioFile: MutableState<File?>, recordingStartTime: MutableState<Long>, recordingOverlay: MutableState<Boolean>) {
    // Without the permission this only asks for it and returns. The launcher's callback is empty,
    // so the user has to press again after granting.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        voicePermLauncher.launch(Manifest.permission.RECORD_AUDIO); return
    }
    val f = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
    // If any setup step throws, the elvis returns before the assignment, so recorder, audioFile
    // and the overlay stay as they were.
    recorder.value = runCatching {
        @Suppress("DEPRECATION") MediaRecorder().apply {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare before start.
            setAudioSource(MediaRecorder.AudioSource.MIC); setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC); setOutputFile(f.absolutePath); prepare(); start()
        }
    }.getOrNull() ?: return
    // These are set only after start succeeded; stopRecording reads the file and start time back.
    audioFile.value = f
    recordingStartTime.value = System.currentTimeMillis()
    recordingOverlay.value = true
}

/** Stops recording; unless cancelled or under a second, uploads the file and sends it as voice (msg_type 7). */
internal fun stopRecording(app: App, isUg: Boolean, scope: CoroutineScope, recordingOverlay: MutableState<Boolean>, recorder: MutableState<MediaRecorder?>, audioFile: MutableState<File?>, recordingStartTime: MutableState<Long>, langStore: LangStore, localIdSeq: AtomicLong, pending: MutableState<List<JsonObject>>, listState: LazyListState, merchantId: String, goodsId: String, lastId: MutableState<Long>, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>, cancelled: Boolean) {
    recordingOverlay.value = false
    // The recorder is cleared before stopping, so a second stop call returns at this line.
    val r = recorder.value ?: return
    recorder.value = null
    // stop() throws when nothing usable was recorded; that failure is treated like a too-short
    // clip.
    val ok = runCatching { r.stop() }.isSuccess
    r.release()
    val f = audioFile.value ?: return
    // Whole seconds, truncated: 999 ms gives 0 and is dropped, 1999 ms gives 1 and is sent.
    val sec = ((System.currentTimeMillis() - recordingStartTime.value) / 1000).toInt()
    // A cancelled clip is deleted silently. A failed or too-short clip also shows the toast.
    if (cancelled || !ok || sec < 1) {
        f.delete()
        if (!cancelled) app.toast(if (isUg) "ئاۋاز بەك قىسقا" else "说话时间太短")
        return
    }
    scope.launch {
        try {
            val url = uploadChatFile(app, langStore, f.name, withContext(Dispatchers.IO) { f.readBytes() }, "audio/mp4")
            // The uploaded URL becomes the content, and the duration in whole seconds goes into
            // the extra object.
            sendRich(scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, langStore, shopName, shopLogo, msgs, body("msg_type" to 7, "content" to url), JsonObject().apply { addProperty("duration", sec) })
        } catch (e: Exception) {
            app.toast(e.message ?: tt("request_fail"))
        }
        // Runs after both success and a caught failure, so the cache file is removed either way.
        f.delete()
    }
}

/** Location permission result: with any grant sends the last known position (msg_type 5). */
internal fun onChatRoomMap(isUg: Boolean, app: App, scope: CoroutineScope, localIdSeq: AtomicLong, pending: MutableState<List<JsonObject>>, listState: LazyListState, merchantId: String, goodsId: String, input: MutableState<String>, langStore: LangStore, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>, grants: Map<String, Any?>, lastId: MutableState<Long>) {
    // Any single true value is enough, for example only coarse location granted.
    if (grants.values.none { v -> v == true }) return
    val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Takes the first enabled provider that has a cached fix; no new fix is requested, and any
    // exception gives null.
    val loc = runCatching { lm.getProviders(true).firstNotNullOfOrNull { p -> lm.getLastKnownLocation(p) } }.getOrNull()
    if (loc == null) { app.toast(if (isUg) "ئورۇن ئېلىنمىدى" else "获取位置失败"); return }
    scope.launch {
        @Suppress("DEPRECATION")
        val addr = withContext(Dispatchers.IO) { runCatching { Geocoder(app).getFromLocation(loc.latitude, loc.longitude, 1)?.firstOrNull()?.getAddressLine(0) }.getOrNull() }.orEmpty()
        val name = if (isUg) "ئورنۇم" else "我的位置"
        val extra = Gson().toJsonTree(LocationExtra(name, addr, loc.latitude, loc.longitude)).asJsonObject
        // When the address is empty, the content falls back to the localized place name.
        sendRich(scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, langStore, shopName, shopLogo, msgs, body("msg_type" to 5, "content" to addr.ifEmpty { name }), extra)
    }
}
