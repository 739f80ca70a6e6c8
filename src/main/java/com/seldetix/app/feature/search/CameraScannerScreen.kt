package com.seldetix.app.feature.search

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.cache.BrowseHistoryEntity
import com.seldetix.app.core.cache.ShotRecordEntity
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.PriceRed
import com.seldetix.app.core.ui.TextSub
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen capture screen: a live back-camera preview under a swipeable photo/scan frame, a
 * shutter, and a bottom panel of album, shot records and browse history. Every chosen image, from
 * the shutter or from either image list, leaves through onCapture.
 */
@Composable
fun CameraScannerScreen(
    nav: NavHostController,
    onCapture: (Uri) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember keeps one database handle for the life of this composition, and it is obtained from
    // the application context rather than from the screen's context; the same handle serves the
    // shot-record and browse-history loads and is passed to the save and album-item paths.
    val db = remember { AppDatabase.get(context.applicationContext) }
    val scope = rememberCoroutineScope()
    // A single-thread executor is created once per composition through remember and handed to
    // setupCamera and shootWithCameraX on every call, so recompositions do not create new threads.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }

    // The MutableState holder is kept in its own val as well as delegated, because
    // saveShotWithToast and UriItemContent/EntityItemContent receive the holder itself rather than
    // a copy of the Boolean.
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val bottomTabs = 3 // 相册 / 拍摄记录 / 浏览历史
    // The bottom pager has three pages, matching the three labels in the tab row. Its current page
    // decides both which label is highlighted and which list the loading effect fetches.
    val tabPagerState = rememberPagerState(initialPage = 0, pageCount = { bottomTabs })
    // This top pager drives the frame overlay. Page 0 is the photo frame and page 1 the scan
    // frame; the count 2 must stay in step with repeat(2) in the dot indicator and the when in the
    // frame pager.
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { 2 }) // top: 拍照(0) / 扫一扫(1)
    // tabIndex follows only the top pager's settled page, so it switches the title and hint texts
    // between photo (0) and scan (1) without reacting to the bottom tabs.
    val tabIndex by remember { derivedStateOf { pagerState.currentPage } }

    // This stays false until the startup check or the permission callback sets it. It gates the
    // preview, frame swiping, the shutter's capture path and whether the album permission is
    // requested.
    var cameraGranted by remember { mutableStateOf(false) }
    // setupCamera reads this selector on every factory or update call; in this code it stays the
    // default back camera.
    var cameraSelector by remember { mutableStateOf(CameraSelector.DEFAULT_BACK_CAMERA) }
    // This is null until setupCamera has bound a capture use case on the main thread. A shutter
    // press before that reaches shootWithCameraX with null and ends in its error toast.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    // A non-null value hides the preview and is shown as the placeholder text. It is set both by a
    // refused camera permission and by any CameraX setup failure, and only a later grant clears
    // it.
    var permissionError by remember { mutableStateOf<String?>(null) }
    var albumUris by remember { mutableStateOf<List<Uri>>(emptyList()) }
    var shotRecords by remember { mutableStateOf<List<ShotRecordEntity>>(emptyList()) }
    var browseList by remember { mutableStateOf<List<BrowseHistoryEntity>>(emptyList()) }

    // The album needs the photo permission; it is asked once the camera request has been answered.
    val albumPerm = if (android.os.Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    // On grant, recent images are read on the IO dispatcher and assigned back on the composition's
    // scope. On refusal albumUris keeps its current value, which at first is empty, so the album
    // page shows the empty hint.
    val albumLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) scope.launch { albumUris = withContext(Dispatchers.IO) { recentImageUris(context) } }
    }

    // Load data based on bottom tab
    LaunchedEffect(tabPagerState.currentPage, cameraGranted) {
        // The effect restarts, cancelling any running load, whenever the bottom page or
        // cameraGranted changes. The shot-record and browse-history pages re-query the database on
        // each visit, so they show rows added since the last visit. The album page loads directly
        // when the photo permission is held; otherwise it asks only after the camera is granted,
        // so while the camera is refused the album permission is not requested from here.
        when (tabPagerState.currentPage) {
            0 -> if (ContextCompat.checkSelfPermission(context, albumPerm) == PackageManager.PERMISSION_GRANTED)
                albumUris = withContext(Dispatchers.IO) { recentImageUris(context) } else if (cameraGranted) albumLauncher.launch(albumPerm)
            1 -> shotRecords = withContext(Dispatchers.IO) { recentShotRecords(db) }
            2 -> browseList = withContext(Dispatchers.IO) { recentBrowseHistory(db) }
        }
    }

    // Runtime permission
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> cameraGranted = granted; permissionError = if (granted) null else tt("cam_permission_denied") }

    // Keyed on Unit, this runs once when the screen enters composition: it checks the current
    // camera permission and launches the system request only when it is missing. The answer
    // arrives in permissionLauncher's callback, which also fills permissionError on refusal.
    LaunchedEffect(Unit) {
        val g = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        cameraGranted = g
        if (!g) permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    // Full screen camera preview
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // ===== CameraX full-screen preview =====
        if (cameraGranted && permissionError == null) {
            // The factory creates the PreviewView and binds the camera, and update rebinds it with
            // the current selector. Because setupCamera starts with unbindAll, each call replaces
            // the earlier preview and capture pair instead of adding another.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    val previewView = PreviewView(ctx).apply {
                        // FILL_CENTER keeps the camera aspect ratio and crops the overflow so the
                        // full-screen black box has no letterboxing.
                        scaleType = PreviewView.ScaleType.FILL_CENTER
                    }
                    setupCamera(ctx, lifecycleOwner, previewView,
                        cameraSelector, cameraExecutor,
                        onError = { permissionError = it },
                        onImageCaptureReady = { imageCapture = it })
                    previewView
                },
                update = { view ->
                    setupCamera(context, lifecycleOwner, view,
                        cameraSelector, cameraExecutor,
                        onError = { permissionError = it },
                        onImageCaptureReady = { imageCapture = it })
                }
            )
        } else {
            // Permission denied / error placeholder
            Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.PhotoCamera, null, tint = Color.White.copy(alpha = 0.3f), modifier = Modifier.size(56.dp))
                    Spacer(Modifier.height(12.dp))
                    // The text shows the stored error when there is one, such as the denial
                    // message or a "CameraX: ..." failure, and otherwise the plain permission
                    // prompt.
                    Text(permissionError ?: tr("cam_request_permission"),
                        color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                    Spacer(Modifier.height(14.dp))
                    // This button relaunches the camera permission request. Once granted, the
                    // callback clears permissionError and the preview branch above takes over.
                    Button(
                        onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                        colors = ButtonDefaults.buttonColors(containerColor = PriceRed))
                    { Text(tr("cam_grant_permission"), color = Color.White) }
                }
            }
        }
        // 相机视频黑色蒙层 15%
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.15f)))

        // Top bar
        Row(
            modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The two weighted spacers centre the title column in the space between the row's
            // start and the back icon.
            Spacer(Modifier.weight(1f))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if(tabIndex==0) tr("cam_ai_shot") else tr("cam_ai_scan"), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // 自定义点指示器：当前页白色，其余灰色
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Two dots, one per top-pager page: the dot whose index equals tabIndex is
                    // solid white and the other is 40% white.
                    repeat(2) { i -> Box(Modifier.size(6.dp).clip(CircleShape).background(if (tabIndex == i) Color.White else Color.White.copy(alpha = 0.4f))) }
                }
            }
            Spacer(Modifier.weight(1f))
            // The back icon pops this screen off the navigation back stack.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White,
                modifier = Modifier.size(26.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.35f)).padding(5.dp).clickable { nav.popBackStack() })
        }

        // ===== Frame area: swipe between PhotoFrame / ScanFrame =====
        Box(modifier = Modifier.align(Alignment.Center).padding(bottom = 100.dp)) {
            // Without a preview the frame must not take the taps meant for the grant button under it.
            HorizontalPager(state = pagerState, modifier = Modifier.size(width = 300.dp, height = 280.dp),
                userScrollEnabled = cameraGranted && permissionError == null) { page ->
                Box(Modifier.fillMaxSize().padding(top = 0.dp, bottom = 20.dp)) { when(page) {
                    // Swiping this pager changes pagerState's page, which feeds tabIndex, so the
                    // title, the dots and the hint below switch together with the frame.
                    0 -> PhotoFramePage()
                    1 -> ScanFramePage()
                    else -> {}
                }}
            }
        }

        // Hint under the frame
        Box(
            Modifier.align(Alignment.Center).padding(bottom = 44.dp).clip(RoundedCornerShape(20.dp))
                .background(Color.Black.copy(alpha = 0.55f)).padding(horizontal = 14.dp, vertical = 6.dp)
        ) {
            // The hint follows the same tabIndex as the title: tap-to-shoot for the photo frame
            // and align-the-code for the scan frame.
            Text(if (tabIndex == 0) tr("cam_tap_shot") else tr("cam_align_code"), color = Color.White, fontSize = 12.sp)
        }

        // Shutter button
        Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 250.dp), contentAlignment = Alignment.Center) {
            // The press order matters. Without the camera grant, it only re-requests the
            // permission and returns before the overlay appears. Otherwise loading is set first so
            // the progress overlay covers the screen during capture. A capture error clears it and
            // shows a toast, while on success the holder goes to saveShotWithToast instead of
            // being cleared here. If the permission is granted but binding failed, imageCapture is
            // still null and the press ends in the error toast.
            Box(
                Modifier.size(72.dp).clip(CircleShape).background(Color.White)
                    .border(3.dp, Color.White.copy(alpha = 0.4f), CircleShape)
                    .clickable {
                        if (!cameraGranted) {
                            permissionLauncher.launch(Manifest.permission.CAMERA)
                            return@clickable
                        }
                        loading = true
                        shootWithCameraX(context, imageCapture, cameraExecutor, scope,
                            onSuccess = { uri ->
                                scope.launch { saveShotWithToast(context, onCapture, uri, db, loadingState) }
                            },
                            onError = { msg ->
                                loading = false
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            })
                    },
                contentAlignment = Alignment.Center
            ) {
                // A 60dp solid disc sits inside the 72dp bordered circle, which leaves a 6dp ring
                // around it.
                Box(Modifier.size(60.dp).clip(CircleShape).background(Color.White))
            }
        }

        // ===== Bottom panel: tab row + HorizontalPager =====
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 220.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            // The label order is the pager's page order (0 album, 1 shot records, 2 browse
            // history). A tap animates the pager to that index, and the selected label is drawn
            // larger, bolder and fully white.
            listOf(tr("album"), tr("shot_record"), tr("browse_history")).forEachIndexed { index, label ->
                val selected = tabPagerState.currentPage == index
                Text(label,
                    modifier = Modifier.padding(horizontal = 10.dp).clickable { scope.launch { tabPagerState.animateScrollToPage(index) } },
                    color = if (selected) Color.White else Color.White.copy(alpha = 0.6f),
                    fontSize = if (selected) 13.sp else 11.sp,
                    fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Normal)
            }
        }
        // The panel is 200dp tall at the bottom, the tab row sits 220dp up and the shutter 250dp
        // up, so those three layers stack upward without overlapping the panel.
        HorizontalPager(
            state = tabPagerState,
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(200.dp)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(Color(0xFF1E1E1E))
                .windowInsetsPadding(WindowInsets.navigationBars)
        ) { page ->
            Box(Modifier.fillMaxSize().padding(top = 20.dp)) {
                when (page) {
                    // Each page falls back to EmptyHint while its list is empty; a list is only
                    // filled after the loading effect has run for that tab.
                    0 -> if (albumUris.isEmpty()) {
                        EmptyHint(tr("no_data"))
                    } else {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // UriItemContent returns an item-scope function, which is invoked here
                            // with this LazyItemScope and the index; it receives the whole list
                            // along with the capture callback, loading holder, scope, database and
                            // context.
                            items(albumUris.size) { UriItemContent(albumUris, scope, onCapture, loadingState, db, context)(this, it) }
                        }
                    }
                    1 -> if (shotRecords.isEmpty()) {
                        EmptyHint(tr("no_data"))
                    } else {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Shot records use the same index-based pattern but get no database or
                            // context, only the list, scope, capture callback and loading holder.
                            items(shotRecords.size) { EntityItemContent(shotRecords, scope, onCapture, loadingState)(this, it) }
                        }
                    }
                    2 -> if (browseList.isEmpty()) {
                        EmptyHint(tr("no_data"))
                    } else {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // History items get the navigation controller instead of onCapture, so
                            // these entries do not go through the capture callback from this
                            // screen.
                            items(browseList.size) { HistoryItemContent(browseList, nav)(this, it) }
                        }
                    }
                    else -> {}
                }
            }
        }

        // Recognition progress overlay
        if (loading) {
            // The overlay is drawn last in the root Box, so it lies above the preview, frame,
            // shutter and panel while loading is true.
            Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.size(44.dp), color = PriceRed)
                    Spacer(Modifier.height(10.dp))
                    Text(tr("recognition"), color = Color.White, fontSize = 13.sp)
                }
            }
        }
    }
}

/**
 * Draws four L-shaped corner brackets: each corner gets a horizontal bar of cLen by sw and a
 * vertical bar of sw by cLen with the same alignment, so they meet at the corner (30dp arms, 3dp
 * thick).
 */
@Composable
private fun PhotoFramePage() {
    val cLen = 30.dp  // corner line length
    val sw = 3.dp  // stroke width
    val c = Color.White
    Box(Modifier.fillMaxSize()) {
        Box(Modifier.align(Alignment.TopStart).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.TopStart).size(width=sw, height=cLen).background(c))
        Box(Modifier.align(Alignment.TopEnd).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.TopEnd).size(width=sw, height=cLen).background(c))
        Box(Modifier.align(Alignment.BottomStart).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.BottomStart).size(width=sw, height=cLen).background(c))
        Box(Modifier.align(Alignment.BottomEnd).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.BottomEnd).size(width=sw, height=cLen).background(c))
    }
}

/**
 * Draws the same eight-bar corner brackets in green, plus a horizontal line that sweeps up and
 * down the frame without end.
 */
@Composable
private fun ScanFramePage() {
    val cLen = 30.dp
    val sw = 3.dp
    val c = Color(0xFF4ADE80) // green
    // Animated scan line position
    val infiniteTransition = androidx.compose.animation.core.rememberInfiniteTransition("scan")
    // scanY runs linearly from 0 to 1 over 2000 ms and then back again because of Reverse, so one
    // full down-and-up cycle takes 4 seconds.
    val scanY by infiniteTransition.animateFloat(0f, 1f,
        androidx.compose.animation.core.infiniteRepeatable(
            androidx.compose.animation.core.tween(2000, easing = androidx.compose.animation.core.LinearEasing),
            repeatMode = androidx.compose.animation.core.RepeatMode.Reverse
        ), label = "scanY")
    // The scan line is aligned to the vertical centre, and its offset is (scanY − 0.5) × 280dp:
    // scanY 0 gives −140dp, 0.5 gives 0 and 1 gives +140dp.
    Box(Modifier.fillMaxSize()) {
        // Corners
        Box(Modifier.align(Alignment.TopStart).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.TopStart).size(width=sw, height=cLen).background(c))
        Box(Modifier.align(Alignment.TopEnd).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.TopEnd).size(width=sw, height=cLen).background(c))
        Box(Modifier.align(Alignment.BottomStart).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.BottomStart).size(width=sw, height=cLen).background(c))
        Box(Modifier.align(Alignment.BottomEnd).size(width=cLen, height=sw).background(c))
        Box(Modifier.align(Alignment.BottomEnd).size(width=sw, height=cLen).background(c))
        // Animated scan line
        Box(Modifier.align(Alignment.CenterStart).fillMaxWidth().height(2.dp)
            .offset(y = ((scanY - 0.5f) * 280).dp).background(c.copy(alpha = 0.9f)))
    }
}

/**
 * Centres a dimmed message in the whole page area, used for every empty bottom tab.
 */
@Composable private fun EmptyHint(msg: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(msg, color = TextSub.copy(alpha = 0.5f), fontSize = 12.sp)
    }
}

/**
 * Binds a preview and an image-capture use case to the lifecycle owner and reports the capture
 * through onImageCaptureReady. Every failure, whether getting the provider, waiting for it or
 * binding, is reported through onError with a "CameraX: " prefix instead of being thrown.
 */
private fun setupCamera(
    context: Context, lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    previewView: PreviewView, cameraSelector: CameraSelector, executor: ExecutorService,
    onError: (String) -> Unit, onImageCaptureReady: (ImageCapture) -> Unit
) {
    // getInstance is guarded separately because it can throw before any future exists; in that
    // case nothing is bound and the function returns at once.
    val providerFuture = try { ProcessCameraProvider.getInstance(context) } catch (t: Throwable) { onError("CameraX: ${t.message}"); return }
    // The listener runs on the main executor once the provider future completes, so the state
    // callbacks below run on the main thread.
    providerFuture.addListener({
        val provider = try { providerFuture.get() } catch (t: Throwable) { onError("CameraX: ${t.message}"); return@addListener }
        // unbindAll clears every use case the process provider holds before binding, so repeated
        // calls from factory and update never try to bind a second preview or capture.
        provider.unbindAll()
        try {
            // The preview gets the view's surface provider before binding, so frames appear in
            // this PreviewView as soon as the camera opens.
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // MINIMIZE_LATENCY makes takePicture favour a quick capture over image quality.
            val capture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            // Binding to the lifecycle owner lets CameraX open and close the camera as the
            // screen's lifecycle starts and stops. This call is inside the try because it throws
            // when the selector or use-case combination cannot be served.
            provider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, capture)
            previewView.tag = capture
            // The capture is published only after a successful bind, so a non-null imageCapture
            // always refers to a bound use case.
            onImageCaptureReady(capture)
        } catch (t: Throwable) { onError("CameraX: ${t.message}") }
    }, ContextCompat.getMainExecutor(context))
}

/**
 * Takes one JPEG into the cache directory with the capture use case setupCamera bound. Every
 * failure path ends in onError with a fallback message when the exception has none.
 */
private fun shootWithCameraX(
    context: Context, imageCapture: ImageCapture?, executor: ExecutorService,
    scope: kotlinx.coroutines.CoroutineScope, onSuccess: (Uri) -> Unit, onError: (String) -> Unit
) {
    // Getting the provider is only a gate here: the listener waits for it on the main executor
    // before the capture below is attempted.
    val fut = try { ProcessCameraProvider.getInstance(context) } catch (t: Throwable) { onError(t.message ?: "Camera bind failed"); return }
    fut.addListener({
        try {
            // A null capture, meaning no successful bind yet, is turned into an exception so it
            // takes the same catch-and-report path as other failures.
            val capture = imageCapture ?: throw IllegalStateException("Camera bind failed")
            // The file name includes the current time in milliseconds, so each shot gets its own
            // file in the app cache directory instead of overwriting the previous one.
            val photoFile = File(context.cacheDir, "arzu_shot_${System.currentTimeMillis()}.jpg")
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
            // The save callbacks run on the main executor. On success the file's Uri is handed to
            // onSuccess inside the given scope; on failure the exception message, or the fallback
            // text, goes to onError.
            capture.takePicture(outputOptions, ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) { scope.launch { onSuccess(Uri.fromFile(photoFile)) } }
                override fun onError(exception: ImageCaptureException) { onError(exception.message ?: "Camera bind failed") }
            })
        } catch (t: Throwable) { onError(t.message ?: "Camera bind failed") }
    }, ContextCompat.getMainExecutor(context))
}
