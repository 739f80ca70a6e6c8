/*
 * Renders the profile edit page as a column of tappable rows filled from the cached profile JSON,
 * and drives four edit dialogs and an avatar picker from it. A single string state picks the open
 * dialog, so at most one shows at a time, and clearing it closes it. Text and gender edits go
 * through saveProfile, which posts the pairs, reloads the profile and only then runs the close
 * callback. The avatar path copies the picked image into the cache on the IO dispatcher, uploads
 * it as multipart, reads the returned url and passes it to a second request before the profile is
 * reloaded.
 */
package com.seldetix.app.feature.profile

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.seldetix.app.feature.settings.changePassword
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.use

/** 编辑资料：头像相册上传；昵称/简介/性别/密码在弹窗中修改，成功后重拉 profile。 */
@Composable
fun ProfileEditScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val clip = LocalClipboardManager.current
    val ctx = LocalContext.current
    val p: JsonObject? = app.profile
    // Set for the whole avatar upload, so the row shows the uploading label and ignores further
    // taps until the coroutine ends.
    val uploadingAvatar = remember { mutableStateOf(false) }
    // 字段子弹窗：nickname / bio / gender / password，""=无
    val dialog = remember { mutableStateOf("") }

    // A null uri means the picker was cancelled, so nothing is launched. A failure at any step
    // ends in a toast of the exception message. Because runCatching swallows it, the flag below is
    // cleared on success and failure alike.
    val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            uploadingAvatar.value = true
            runCatching {
                val avatarUrl = uploadAvatar(ctx, uri, app.session.lang)
                call { uploadAvatar(app, avatarUrl) }
                app.loadProfile()
                app.toast(tt("submit_ok"))
            }.onFailure { app.toast(it.message ?: "") }
            uploadingAvatar.value = false
        }
    }

    PageScaffold(title = tr("edit_profile"), onBack = { nav.popBackStack() }) {
        Column {
            InfoRow(tr("avatar"), { if (!uploadingAvatar.value) avatarLauncher.launch("image/*") }) {
                RowValue(if (uploadingAvatar.value) tt("uploading") else "")
            }
            RowDivider()
            // Tapping the ID row copies the id to the clipboard; with no profile it copies an
            // empty string.
            val uid = p?.s("id").orEmpty()
            InfoRow("ID", { clip.setText(AnnotatedString(uid)); app.toast(tt("copied")) }) { RowValue(uid) }
            RowDivider()
            InfoRow(tr("nickname"), { dialog.value = "nickname" }) { RowValue(p?.s("nickname").orEmpty()) }
            RowDivider()
            // An empty bio shows the not-set label, while a null lookup result leaves the value
            // blank.
            InfoRow(tr("bio"), { dialog.value = "bio" }) { RowValue(p?.s("bio")?.ifEmpty { tt("not_set") }.orEmpty()) }
            RowDivider()
            InfoRow(tr("gender"), { dialog.value = "gender" }) {
                // Codes 1 and 2 map to male and female; null or any other code, 0 included, shows
                // the secret label.
                val g = when (p?.i("gender")) { 1 -> tr("male"); 2 -> tr("female"); else -> tr("secret") }
                RowValue(g)
            }
            RowDivider()
            val mobile = p?.s("mobile").orEmpty()
            // The click handler is empty, so the mobile row is read-only here; an empty number is
            // shown muted as not set, otherwise masked.
            InfoRow(tr("mobile"), {}) {
                RowValue(if (mobile.isEmpty()) tt("not_set") else maskMobile(mobile), muted = mobile.isEmpty())
            }
            RowDivider()
            InfoRow(tr("password"), { dialog.value = "password" }) { RowValue(tt("password_tip")) }

        }
    }

    // ── nickname
    if (dialog.value == "nickname") {
        // This remember sits inside the if block, so the draft is dropped when the dialog closes
        // and seeded again from the profile each time it opens; the bio and password drafts behave
        // the same way.
        val nickname = remember { mutableStateOf(p?.s("nickname") ?: "") }
        // Input is trimmed before the check, so a whitespace-only name is rejected with the
        // placeholder hint and no request is sent; the 20-character cap is applied again after
        // trimming. On failure the dialog stays open, because onOk runs only on success.
        EditDialog(tr("nickname"), onDismiss = { dialog.value = "" }, onConfirm = {
            val nv = nickname.value.trim()
            if (nv.isEmpty()) app.toast(tt("nickname_ph"))
            else saveProfile(scope, app, "nickname" to nv.take(20)) { dialog.value = "" }
        }) {
            // Typing is capped at 20 characters, e.g. pasting 25 keeps the first 20.
            OutlinedTextField(value = nickname.value, onValueChange = { nickname.value = it.take(20) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(tr("nickname_ph")) })
        }
    }
    // ── bio
    if (dialog.value == "bio") {
        // Unlike the nickname, an empty bio is submitted as it is, which clears it; the text is
        // trimmed, then cut to 100 characters.
        val bio = remember { mutableStateOf(p?.s("bio") ?: "") }
        EditDialog(tr("bio"), onDismiss = { dialog.value = "" }, onConfirm = {
            saveProfile(scope, app, "bio" to bio.value.trim().take(100)) { dialog.value = "" }
        }) {
            OutlinedTextField(value = bio.value, onValueChange = { bio.value = it.take(100) },
                singleLine = false, modifier = Modifier.fillMaxWidth().height(100.dp),
                placeholder = { Text(tr("bio")) })
        }
    }
    // ── gender
    if (dialog.value == "gender") {
        // There are no confirm or cancel buttons: tapping an option saves at once, and the dialog
        // closes only when that save succeeds or when it is dismissed from outside.
        AlertDialog(onDismissRequest = { dialog.value = "" }, confirmButton = {}, dismissButton = {},
            title = { Text(tr("gender")) },
            text = {
                Column {
                    // Stored codes paired with their labels; the list order is the display order,
                    // with secret (0) last.
                    listOf(1 to tr("male"), 2 to tr("female"), 0 to tr("secret")).forEach { (v, lbl) ->
                        Row(modifier = Modifier.fillMaxWidth()
                            .clickable { saveProfile(scope, app, "gender" to v) { dialog.value = "" } }
                            .padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(lbl, color = textMain, fontSize = 15.sp)
                            Spacer(Modifier.weight(1f))
                            // A missing gender counts as 0, so secret gets the check mark; an
                            // unknown code such as 3 shows secret in the row but ticks no option.
                            if ((p?.i("gender") ?: 0) == v) Text("✓", color = brand, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }, containerColor = Color.White,
        )
    }
    // ── password
    if (dialog.value == "password") {
        val oldPwd = remember { mutableStateOf("") }
        val newPwd = remember { mutableStateOf("") }
        val busy = remember { mutableStateOf(false) }
        // Validation runs before any request: an empty old password, or a new one under 6
        // characters (e.g. 5), only shows the length tip.
        AlertDialog(onDismissRequest = { dialog.value = "" },
            confirmButton = {
                TextButton(onClick = {
                    if (oldPwd.value.isEmpty() || newPwd.value.length < 6) { app.toast(tt("password_len_tip")); return@TextButton }
                    scope.launch {
                        // While the request runs, busy disables the confirm button so it cannot be
                        // sent twice; the dialog closes only on success.
                        busy.value = true
                        runCatching { call { changePassword(app, oldPwd, newPwd) } }
                            .onSuccess { app.toast(tt("submit_ok")); dialog.value = "" }
                            .onFailure { app.toast(it.message ?: "") }
                        busy.value = false
                    }
                }, enabled = !busy.value) { Text(tr("confirm")) }
            },
            dismissButton = { TextButton(onClick = { dialog.value = "" }) { Text(tr("cancel")) } },
            title = { Text(tr("password")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(oldPwd.value, { oldPwd.value = it }, singleLine = true,
                        placeholder = { Text(tr("old_password")) },
                        visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
                    OutlinedTextField(newPwd.value, { newPwd.value = it }, singleLine = true,
                        placeholder = { Text(tr("new_password")) },
                        visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
                }
            }, containerColor = Color.White,
        )
    }
}

/** 提交资料字段：成功后重拉 profile、提示并回调；失败时 toast 错误信息。 */
private fun saveProfile(
    scope: CoroutineScope, app: App,
    vararg f: Pair<String, Any>, onOk: () -> Unit = {},
) {
    // Each pair becomes a field of the body built by body. The reload comes before onOk, so the
    // callback runs only after both the update and the reload succeed. An exception from either
    // skips it and toasts the message instead.
    scope.launch {
        try {
            call { app.net.api.userUpdate(body(*f)) }
            app.loadProfile()
            app.toast(tt("submit_ok"))
            onOk()
        } catch (e: Exception) {
            app.toast(e.message ?: "")
        }
    }
}

/**
 * Values of 7 or more characters keep the first 3 and last 4, e.g. "12345678901" becomes
 * "123****8901"; shorter values are returned unchanged.
 */
internal fun maskMobile(m: String): String = if (m.length >= 7) "${m.take(3)}****${m.takeLast(4)}" else m

/**
 * 把 Uri 内容复制到 cache/avatar_*.<扩展名> 后 multipart 上传，返回响应中的 url；失败抛异常。
 */
internal suspend fun uploadAvatar(ctx: Context, uri: Uri, lang: String, dir: String = "avatar"): String {
    val app = App.get()
    // File work runs on the IO dispatcher; a uri that cannot be opened throws before any file is
    // created.
    val temp = withContext(Dispatchers.IO) {
        val input = ctx.contentResolver.openInputStream(uri) ?: error("open uri fail")
        // The extension is the MIME subtype, e.g. image/png gives png; with no known type it falls
        // back to jpg. The millisecond timestamp in the name keeps separate uploads apart.
        val ext = ctx.contentResolver.getType(uri)?.substringAfter("/") ?: "jpg"
        val f = File(ctx.cacheDir, "avatar_${System.currentTimeMillis()}.$ext")
        FileOutputStream(f).use { input.copyTo(it) }
        input.close(); f
    }
    // The copy is sent under the form field file with the temp file's name; dir and lang go along
    // as further arguments, and dir defaults to avatar.
    val part = MultipartBody.Part.createFormData("file", temp.name, temp.asRequestBody("image/*".toMediaTypeOrNull()))
    // The cache copy is deleted once the upload is over, whatever its outcome.
    val resp = try { call { app.net.api.uploadImage(part, dir, lang) } } finally { temp.delete() }
    // Only a JSON object response with a non-null url yields a value. A null response, a
    // non-object, or a missing or null url all end in error, which callers see as an exception.
    return resp?.takeIf { it.isJsonObject }?.asJsonObject?.get("url")?.takeIf { !it.isJsonNull }?.asString
        ?: error("upload fail")
}

// ── 小组件 ──

/** 信息条：左标签 + 右侧值 + 箭头，整行可点。 */
@Composable
internal fun InfoRow(label: String, onClick: () -> Unit, value: @Composable () -> Unit) {
    // The whole row is the click target; its 16 dp start padding matches the inset of RowDivider.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = textMain, fontSize = 15.sp)
        // The weighted spacer takes the free width and pushes the value and the chevron to the
        // right edge.
        Spacer(Modifier.weight(1f))
        value()
        Spacer(Modifier.width(6.dp))
        Text("›", color = Color(0xFFC0C4CC), fontSize = 18.sp)
    }
}

/**
 * Kept to a single line with an ellipsis so long values such as a bio never wrap the row; muted
 * uses a lighter grey for placeholder values.
 */
@Composable internal fun RowValue(v: String, muted: Boolean = false) {
    Text(v, color = if (muted) Color(0xFFB4B9C1) else textSub, fontSize = 14.sp,
        maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable internal fun RowDivider() {
    // A 0.5 dp hairline, inset 16 dp so it lines up with the row labels.
    Box(Modifier.fillMaxWidth().padding(start = 16.dp).height(0.5.dp).background(Color(0xFFF0F3F8)))
}

/**
 * Shared frame for the text dialogs. Confirm only calls onConfirm and never closes the dialog
 * itself, so the caller decides, e.g. keeping it open after a validation toast or a failed save.
 */
@Composable
private fun EditDialog(
    title: String, onDismiss: () -> Unit, onConfirm: () -> Unit,
    content: @Composable () -> Unit,
) {
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(tr("confirm")) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("cancel")) } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { content() }, containerColor = Color.White)
}
