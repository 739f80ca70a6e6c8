/*
 * Checks a version endpoint for a newer build, then guides the user through download and install
 * in one dialog whose content follows a single state value. A keyed effect fetches the version
 * object, stores it in info and compares its version_code with the installed one. The retry button
 * bumps the key to run that effect again. Starting the update streams the package on an IO
 * coroutine into app-specific external storage while updating a percent value, then switches to
 * the main thread to mark it ready and open the system installer. A second dialog sends the user
 * to the unknown-sources setting when that permission is missing.
 */
package com.seldetix.app.feature.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.core.content.FileProvider
import com.seldetix.app.App
import com.seldetix.app.core.i18n.localLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textSub
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Shows the update dialogs for one check. onDismiss is called by the close and later buttons and
 * by outside taps, while silent suppresses all output whenever state is Checking, Latest or Error.
 */
@Composable
fun UpdateChecker(onDismiss: () -> Unit, silent: Boolean = false) {
    val app = App.get()
    val langStore = localLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // state selects the dialog. info holds the last fetched version object and is not cleared on
    // retry, so the update dialog reads its fields until a later fetch replaces it.
    var state by remember { mutableStateOf<UpdateState>(UpdateState.Checking) }
    var info by remember { mutableStateOf<JsonObject?>(null) }
    // Percent from 0 to 100. It is written only when the server sent a positive content length,
    // and otherwise stays at 0 for the whole download.
    var progress by remember { mutableIntStateOf(0) }
    var errMsg by remember { mutableStateOf("") }
    // Set by installApk when the OS refuses installs from this app. Drawing the permission dialog
    // depends only on this flag.
    var needInstallPerm by remember { mutableStateOf(false) }
    // incremented by the retry button to run the check again
    var retryTick by remember { mutableIntStateOf(0) }

    // API 28 and above return longVersionCode. Older releases only have the int versionCode, which
    // is widened to Long so both cases compare against the server's Long value.
    fun currentVersionCode(ctx: Context): Long {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
    }

    // Validates the downloaded file, checks install permission, then hands a content URI to the
    // system package installer. Any exception is recorded in errMsg and moves the dialog to Error.
    fun installApk() {
        val f = File(context.getExternalFilesDir(null), "updates/arzu.apk")
        // 1 shl 20 is 1,048,576 bytes, so a file that is absent or smaller than 1 MiB is reported
        // as missing instead of being passed to the installer.
        if (!f.exists() || f.length() < 1 shl 20) {
            errMsg = "apk file missing"
            state = UpdateState.Error
            return
        }
        // Returning here leaves state unchanged. In Ready the install button therefore stays
        // visible and can be pressed again after the permission is granted in settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            needInstallPerm = true
            return
        }
        try {
            // The authority is the package name plus ".fileprovider" and has to match a
            // FileProvider configured for this file's path; otherwise getUriForFile throws and the
            // catch below reports it.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // Read permission on the URI lets the installer open the file. NEW_TASK lets
                // startActivity work from a context that is not an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            errMsg = e.message ?: "install fail"
            state = UpdateState.Error
        }
    }

    // Returns without changing state when info is null or has no string download_url, so the
    // button then has no effect.
    fun downloadAndInstall() {
        val obj = info ?: return
        var url = runCatching { obj.get("download_url")?.takeIf { it.isJsonPrimitive }?.asString }.getOrNull() ?: return
        // A relative path gets a leading slash and the fixed base address, so "files/a.apk"
        // becomes "/files/a.apk" on that host. Absolute http and https URLs are used unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (!url.startsWith("/")) url = "/$url"
            url = "https://app.example$url"
        }
        // Set before the coroutine starts, so the dialog switches to the progress view and ignores
        // outside taps right away.
        state = UpdateState.Downloading
        progress = 0
        scope.launch(Dispatchers.IO) {
            try {
                val dir = File(context.getExternalFilesDir(null), "updates")
                dir.mkdirs()
                val apk = File(dir, "arzu.apk")
                if (apk.exists()) apk.delete()

                val req = Request.Builder().url(url).build()
                // A new client is built for each download, with a 15 s connect timeout and a 60 s
                // read timeout. In OkHttp the read timeout limits each read, not the whole
                // transfer.
                val client = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build()
                val resp = client.newCall(req).execute()
                if (!resp.isSuccessful) { resp.close(); state = UpdateState.Error; return@launch }
                val body = resp.body ?: run { resp.close(); state = UpdateState.Error; return@launch }
                // contentLength returns -1 when the length is unknown. Zero is also mapped to -1,
                // so the percent formula below never divides by zero.
                val total = body.contentLength().takeIf { it > 0 } ?: -1L
                var written = 0L
                val input = body.byteStream()
                // use closes the response after the copy, also when it fails.
                resp.use { FileOutputStream(apk).use { out ->
                    val buf = ByteArray(8192)
                    var len: Int
                    // Copies in 8 KiB chunks until read returns -1. For example, after 5,242,880
                    // of 10,485,760 bytes, progress is 5,242,880 × 100 / 10,485,760 = 50.
                    // Multiplying before dividing keeps whole percents.
                    while (input.read(buf).also { len = it } != -1) {
                        out.write(buf, 0, len)
                        written += len
                        if (total > 0) progress = (written * 100 / total).toInt()
                    }
                } }
                // installApk starts an Activity and writes Compose state, so it runs on the main
                // thread, and only after both streams have been closed.
                withContext(Dispatchers.Main) {
                    state = UpdateState.Ready
                    installApk()
                }
            } catch (e: Exception) {
                // Joins the exception class and message, e.g. "SocketTimeoutException: timeout".
                // trim strips the trailing space left when the message is null.
                errMsg = "${e::class.java.simpleName}: ${e.message.orEmpty()}".trim()
                state = UpdateState.Error
            }
        }
    }

    // Keyed on retryTick, so it runs on first composition and again each time retry increments the
    // key, cancelling any run still in progress.
    LaunchedEffect(retryTick) {
        state = UpdateState.Checking
        try {
            val r = call { app.net.api.appVersionLatest(q()) }
            // A reply that is not a JSON object goes to Error without touching info, so any
            // earlier version object stays in place.
            val obj = runCatching { r.asJsonObject }.getOrNull() ?: run { state = UpdateState.Error; return@LaunchedEffect }
            info = obj
            // A missing or non-numeric version_code becomes 0. That does not exceed a normal
            // installed code, so the result is reported as already latest.
            val latestCode = runCatching { obj.get("version_code")?.takeIf { it.isJsonPrimitive }?.asLong }.getOrNull() ?: 0L
            val current = currentVersionCode(context)
            if (latestCode > current) {
                state = UpdateState.UpdateAvailable
            } else {
                state = UpdateState.Latest
            }
        } catch (e: Exception) {
            state = UpdateState.Error
        }
    }

    // in silent mode, skip the checking, up-to-date and error dialogs
    if (silent && (state == UpdateState.Checking || state == UpdateState.Latest || state == UpdateState.Error)) {
        // The effect above is already registered, so the check still runs in silent mode. Only the
        // dialog output is held back until state leaves these three values.
        return
    }

    // Dialog
    when (state) {
        UpdateState.Latest -> {
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = { TextButton(onDismiss) { Text(tr("close")) } },
                title = { Text(tr("check_update")) },
                text = { Text(tr("already_latest")) },
                containerColor = Color.White,
            )
        }
        // Retry only increments retryTick. The effect then resets state to Checking and fetches
        // again, whether the failure came from the check, the download or the install.
        UpdateState.Error -> {
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    Button(
                        onClick = { retryTick++ },
                        colors = ButtonDefaults.buttonColors(containerColor = brand),
                    ) { Text(tr("retry")) }
                },
                dismissButton = { TextButton(onDismiss) { Text(tr("close")) } },
                title = { Text(tr("check_update")) },
                text = {
                    Text(
                        if (errMsg.isNotEmpty()) "${tr("update_failed")} ($errMsg)" else tr("update_failed"),
                        color = textSub,
                    )
                },
                containerColor = Color.White,
            )
        }
        else -> {
            val obj = info
            // Covers Checking, plus any other state reached while info is still null.
            if (state == UpdateState.Checking || obj == null) {
                // checking dialog
                AlertDialog(
                    onDismissRequest = onDismiss,
                    confirmButton = {},
                    title = { Text(tr("checking")) },
                    text = { CircularProgressIndicator(color = brand) },
                    containerColor = Color.White,
                )
            } else {
                // Handles UpdateAvailable, Downloading and Ready. An outside tap is ignored while
                // state is Downloading.
                AlertDialog(
                    onDismissRequest = { if (state != UpdateState.Downloading) onDismiss() },
                    confirmButton = {
                        when (state) {
                            UpdateState.UpdateAvailable -> {
                                Row(verticalAlignment = Alignment.Top) {
                                    // A force_update value of 1 hides the later button. A missing
                                    // or non-integer field reads as 0, and the button is shown.
                                    val forceUpdate = runCatching { obj.get("force_update")?.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull() ?: 0
                                    if (forceUpdate != 1) {
                                        TextButton(onDismiss) { Text(tr("later")) }
                                        Spacer(Modifier.width(6.dp))
                                    }
                                    Button(
                                        onClick = { downloadAndInstall() },
                                        colors = ButtonDefaults.buttonColors(containerColor = brand),
                                    ) { Text(tr("update_now")) }
                                }
                            }
                            UpdateState.Downloading -> {
                                Text("${tr("downloading")} $progress%", color = textSub)
                            }
                            // Lets the user open the installer again after the automatic attempt,
                            // for example once install permission has been granted.
                            UpdateState.Ready -> {
                                Button(
                                    onClick = { installApk() },
                                    colors = ButtonDefaults.buttonColors(containerColor = brand),
                                ) { Text(tr("install")) }
                            }
                            else -> {}
                        }
                    },
                    title = { Text(tr("new_version")) },
                    text = {
                        Column {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(tr("version") + ": ", color = textSub, fontSize = 13.sp)
                                NumText(runCatching { (obj.get("version_name")?.takeIf { it.isJsonPrimitive }?.asString) }.getOrNull().orEmpty(), color = brand, fontSize = 14.sp, bold = true)
                            }
                            Spacer(Modifier.height(8.dp))
                            Text(tr("update_log"), color = Color(0xFF333333), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(4.dp))
                            // With language "ug", update_log_ug is used and an empty value falls
                            // back to update_log_zh. A missing ug field gives an empty log,
                            // because ifEmpty only runs on a non-null string. Any other language
                            // uses update_log_zh.
                            val log = runCatching {
                                val isUg = langStore.lang == "ug"
                                if (isUg) obj.get("update_log_ug")?.takeIf { it.isJsonPrimitive }?.asString?.ifEmpty {
                                    obj.get("update_log_zh")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                                }
                                else obj.get("update_log_zh")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                            }.getOrNull().orEmpty()
                            Text(log, color = textSub, fontSize = 12.sp)
                            if (state == UpdateState.Downloading) {
                                Spacer(Modifier.height(10.dp))
                                LinearProgressIndicator(
                                    progress = { (progress / 100f) },
                                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                                    color = brand,
                                    trackColor = Color(0xFFE0E6F0),
                                )
                            }
                        }
                    },
                    containerColor = Color.White,
                )
            }
        }
    }

    // Drawn next to the main dialog, which keeps its Ready state and install button, so the user
    // can return from settings and retry.
    if (needInstallPerm) {
        AlertDialog(
            onDismissRequest = { needInstallPerm = false },
            confirmButton = {
                Button(
                    onClick = {
                        needInstallPerm = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // runCatching drops a failure to open the settings screen. The flag is
                            // already cleared, so this dialog closes either way.
                            runCatching {
                                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                    .setData(Uri.parse("package:${context.packageName}"))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent)
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = brand),
                ) { Text(tr("go_settings")) }
            },
            dismissButton = { TextButton(onClick = { needInstallPerm = false }) { Text(tr("cancel")) } },
            title = { Text(tr("install_permission")) },
            text = { Text(tr("install_permission_tip"), color = textSub) },
            containerColor = Color.White,
        )
    }
}
