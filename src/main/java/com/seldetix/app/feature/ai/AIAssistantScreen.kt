/*
 * Runs the AI shopping assistant chat: a message list seeded with a welcome message and saved
 * history, a text input, a photo picker and menu sheets. sendText, submitQuiz and sendImageUri all
 * go through aiRequest. aiRequest appends the user message and a loading row, runs the reply in a
 * coroutine, swaps the loading row for the reply and saves the messages to ai_msg. sendText tries
 * the quick endpoint before chat, submitQuiz asks for recommendations, and sendImageUri uploads a
 * photo before calling the vision request. All screen state lives in remembered MutableStates
 * created here and passed explicitly to the helpers.
 */
package com.seldetix.app.feature.ai

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.seldetix.app.App
import com.seldetix.app.core.cache.AiMsgDao
import com.seldetix.app.core.cache.AiMsgEntity
import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.ApiResponse
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.PriceRed
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.b
import com.seldetix.app.core.util.d
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.imgUrl
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.s
import com.seldetix.app.core.util.sOr
import com.seldetix.app.feature.search.ImageUploadRequest
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** AI 助手页：顶栏菜单、消息列表、输入栏、相册发图；历史存 ai_msg（session "main"）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AIAssistantScreen(nav: NavHostController) {
    val app = App.get()
    val context = LocalContext.current
    val langStore = LocalLang.current
    val isUg = langStore.lang == "ug"
    val scope = rememberCoroutineScope()
    val gson = app.gson
    // Fetched once per entry into composition; AppDatabase.get returns the shared instance.
    val db = remember { AppDatabase.get(context.applicationContext).aiMsgDao() }
    // Seeded with the current time times 1000 and incremented atomically; for example, a seed at
    // 5,000 ms gives 5,000,000, and the first id handed out is 5,000,001. The same ids become the
    // ai_msg primary keys, because save passes m.id.
    val localIdSeq = remember { AtomicLong(System.currentTimeMillis() * 1000) }
    val listState = rememberLazyListState()
    // Everything the list renders, including the welcome row and the temporary loading rows.
    val msgs = remember { mutableStateOf<List<AiMsg>>(emptyList()) }
    val input = remember { mutableStateOf("") }
    // True while a reply is pending; it disables Send and blocks new text and image requests.
    val streaming = remember { mutableStateOf(false) }
    // True only during the image upload step, before the recognition request starts.
    val uploading = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val showAbout = remember { mutableStateOf(false) }
    val showPlus = remember { mutableStateOf(false) }
    val showEmoji = remember { mutableStateOf(false) }
    val showGallery = remember { mutableStateOf(false) }
    val galleryItems = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val previewUrl = remember { mutableStateOf<String?>(null) }
    // On grant, PermissionGrantedAction runs in the screen's scope with the gallery and panel
    // states; a denial does nothing.
    val galleryPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) scope.launch { PermissionGrantedAction(context, galleryItems, showGallery, showPlus, showEmoji)(this) }
    }
    // Runs once per entry: the welcome message is built again with a new id and placed before the
    // saved history, then the list jumps to its last item.
    LaunchedEffect(Unit) {
        // Each stored row's extraJson holds the whole AiMsg, so the message is decoded from it
        // rather than rebuilt from the columns. If any row fails to read or decode, the whole
        // history comes back empty.
        val saved = runCatching { db.getAll("main").map { gson.fromJson(it.extraJson, AiMsg::class.java) } }.getOrDefault(emptyList())
        msgs.value = listOf(welcomeMsg(isUg, localIdSeq)) + saved
        // size - 1 is at least 0, because the welcome message is always in the list.
        listState.scrollToItem(msgs.value.size - 1)
    }
    Scaffold(topBar = { AIAssistantScreenContent(isUg, nav, showMenu, scope, db, localIdSeq, showAbout, msgs) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // AiChatContent takes the Column scope, and its result is invoked at once.
            AiChatContent(this, listState, isUg, app, localIdSeq, scope, gson, db, langStore, nav, msgs, previewUrl, input, streaming, showMenu)()
            if (uploading.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = brand)
            Row(Modifier.fillMaxWidth().background(Color.White).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Toggles the plus panel and always hides the gallery grid.
                IconButton(onClick = { showPlus.value = !showPlus.value; showGallery.value = false }) { Icon(Icons.Filled.Add, null) }
                OutlinedTextField(input.value, { input.value = it }, Modifier.weight(1f), maxLines = 3)
                Spacer(Modifier.size(6.dp))
                // sendText repeats the blank and streaming checks, because enabled only reflects
                // the last composition.
                Button(
                    onClick = { sendText(app, scope, input, streaming, localIdSeq, msgs, listState, gson, db, isUg, langStore) },
                    enabled = !streaming.value && input.value.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = brand)
                ) { Text(tr("send_btn")) }
            }
            if (showPlus.value) Row(
                Modifier.fillMaxWidth().background(Color.White).padding(12.dp).clickable {
                    // From API 33, image access uses READ_MEDIA_IMAGES instead of
                    // READ_EXTERNAL_STORAGE, so the permission requested depends on the SDK level.
                    galleryPerm.launch(if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
                }, verticalAlignment = Alignment.CenterVertically
            ) { Icon(Icons.Filled.PhotoLibrary, null, tint = brand); Spacer(Modifier.size(8.dp)); Text(tr("album")) }
            // A fixed 260 dp height bounds the four-column lazy grid inside the Column.
            if (showGallery.value) LazyVerticalGrid(GridCells.Fixed(4), Modifier.fillMaxWidth().height(260.dp).background(Color.White)) {
                items(galleryItems.value.size) {
                    // GalleryItem receives the full uri list and draws the cell for index it.
                    GalleryItem(galleryItems.value, scope, context, app, langStore, localIdSeq, listState, isUg, gson, db, showGallery, uploading, msgs, streaming)(this, it)
                }
            }
        }
    }
    if (showAbout.value) ModalBottomSheet(onDismissRequest = { showAbout.value = false }) {
        Text(AIAssistantUtils.getAboutText(isUg), Modifier.padding(20.dp).padding(bottom = 30.dp), fontSize = 14.sp)
    }
    // Any non-null previewUrl opens a full-width dialog; tapping the image or dismissing the
    // dialog clears it.
    previewUrl.value?.let { url ->
        Dialog(onDismissRequest = { previewUrl.value = null }) {
            AsyncImage(url, null, Modifier.fillMaxWidth().clickable { previewUrl.value = null }, contentScale = ContentScale.Fit)
        }
    }
}

/**
 * Picks fixed Uyghur or Chinese strings by isUg, instead of looking them up through tr.
 */
internal object AIAssistantUtils {
    fun getScreenTitle(isUg: Boolean) = if (isUg) "AI ياردەمچى" else "AI 助手"
    fun getAboutDropdown(isUg: Boolean) = if (isUg) "ھەققىدە" else "关于"
    fun getPrivacyDropdown(isUg: Boolean) = if (isUg) "مەخپىيەتلىك سىياسىتى" else "隐私政策"
    fun getAgreementDropdown(isUg: Boolean) = if (isUg) "ئىشلەتكۈچى كېلىشىمى" else "用户协议"
    fun getClearHistoryDropdown(isUg: Boolean) = if (isUg) "خاتىرىنى تازىلاش" else "清空聊天记录"
    fun getAboutText(isUg: Boolean) = if (isUg) "AI ياردەمچى مەھسۇلات ئىزدەش، تەۋسىيە ۋە رەسىم ئارقىلىق تونۇشقا ياردەم بېرىدۇ."
        else "AI 助手可帮你找商品、按问卷推荐、识别图片中的商品。"
}

internal object AIAssistantScreenLogic {
    /**
     * Closes the menu at once. The list is reset to a fresh welcome message only after
     * ClearHistoryAction has run in the coroutine.
     */
    fun clearHistory(scope: CoroutineScope, isUg: Boolean, db: AiMsgDao, localIdSeq: AtomicLong, msgs: MutableState<List<AiMsg>>, showMenu: MutableState<Boolean>) {
        showMenu.value = false
        scope.launch { ClearHistoryAction(db)(this); msgs.value = listOf(welcomeMsg(isUg, localIdSeq)) }
    }
}

/**
 * Each quick item holds Chinese text, Uyghur text and an emoji; the welcome card sends the text
 * for the current language as a prompt.
 */
private val quickItems = listOf(
    AiQuickItem("我想买鞋", "ئاياغ ئالماقچى", "👟"), AiQuickItem("推荐衣服", "كىيىم تەۋسىيە قىلىڭ", "👕"),
    AiQuickItem("推荐手机", "يانفون تەۋسىيە قىلىڭ", "📱"), AiQuickItem("想买个包", "سومكا ئالماقچى", "👜"),
)

/**
 * Takes a new id on every call, so a welcome row rebuilt after clearing gets an id different from
 * the earlier ones.
 */
private fun welcomeMsg(isUg: Boolean, localIdSeq: AtomicLong) = AiMsg(localIdSeq.incrementAndGet(), "ai", "welcome",
    if (isUg) "ياخشىمۇسىز! مەن AI سودا ياردەمچىسى، سوئال سوراڭ ياكى رەسىم يوللاڭ." else "你好！我是 AI 购物助手，可以问我问题或发图片找同款。")

/** 把一条消息存入 ai_msg；整条消息以 JSON 存在 extraJson 里 */
private suspend fun AiMsgDao.save(gson: Gson, m: AiMsg) {
    // The message's own id becomes the row id. Insert errors are swallowed, so a failed save loses
    // only the stored copy, not the message on screen.
    runCatching { insert(AiMsgEntity(m.id, "main", m.role, m.type, m.content, gson.toJson(m), System.currentTimeMillis())) }
}

/** 服务端回复 → AiMsg；data 为字符串时当作文本 */
private fun JsonElement?.toAiMsg(id: Long, defType: String, imageUrl: String = ""): AiMsg {
    // A reply that is not an object becomes a plain text message from its string form; null, or a
    // value with no string form, gives empty content.
    val d = obj() ?: return AiMsg(id, "ai", "text", runCatching { this?.asString }.getOrNull().orEmpty())
    // A missing or blank type falls back to defType; content takes the first non-empty value of
    // content, message, reply and title.
    return AiMsg(
        id, "ai", d.s("type").ifBlank { defType }, d.sOr("content", "message", "reply", "title"), intro = d.s("intro"), quizId = d.s("quiz_id"),
        questions = d.arr("questions").mapNotNull { it.obj() }.map { q -> AiQuestion(q.s("key"), q.s("text"), q.arr("options").map { it.asString }) },
        answers = d.obj("answers")?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap(),
        products = d.arr("products").mapNotNull { it.obj() }.map { p ->
            AiProduct(p.i("id"), p.sOr("name", "name_zh"), p.d("price").toInt(), imgUrl(p.sOr("img", "image", "cover")), p.s("link"), p.s("desc"))
        },
        actions = d.arr("actions").mapNotNull { it.obj() }.map { a -> AiAction(a.s("route"), a.s("icon").ifBlank { "🔗" }, a.s("title"), a.s("desc")) },
        keyword = d.s("keyword"), fallback = d.b("fallback"), imageUrl = d.s("image_url").ifBlank { imageUrl },
    )
}

/** 先追加 first（若有）与 loading 行，请求完成后用回复替换 loading，并存库 */
private fun aiRequest(
    scope: CoroutineScope, streaming: MutableState<Boolean>, localIdSeq: AtomicLong, messages: MutableState<List<AiMsg>>,
    listState: LazyListState, gson: Gson, db: AiMsgDao, isUg: Boolean, first: AiMsg?, reply: suspend CoroutineScope.(Long) -> AiMsg,
) {
    // Set before the coroutine launches, so a second tap in the same frame is already rejected.
    streaming.value = true
    val loading = AiMsg(localIdSeq.incrementAndGet(), "ai", "loading", "")
    // listOfNotNull drops a null first, so a quiz submission adds only the loading row.
    messages.value = messages.value + listOfNotNull(first, loading)
    scope.launch {
        // The user message is saved before the reply is fetched; the loading row itself is never
        // stored.
        first?.let { db.save(gson, it) }
        listState.animateScrollToItem(messages.value.size - 1)
        // The reply id is taken after the ids of first and loading, so the reply's id is larger
        // than both.
        val id = localIdSeq.incrementAndGet()
        // Any exception becomes a text reply marked fallback, carrying the exception's message or
        // a localised default.
        val r = try { reply(id) } catch (e: Exception) {
            AiMsg(id, "ai", "text", e.message ?: if (isUg) "مۇلازىمەت ۋاقتىنچە ئىشلىمەيدۇ" else "服务暂时不可用", fallback = true)
        }
        // The loading row is matched by id, so its position in the list does not matter.
        messages.value = messages.value.map { if (it.id == loading.id) r else it }
        db.save(gson, r)
        // Cleared after the reply is swapped in and saved, which enables Send again.
        streaming.value = false
        listState.animateScrollToItem(messages.value.size - 1)
    }
}

internal fun sendText(
    app: App, scope: CoroutineScope, inputText: MutableState<String>, streaming: MutableState<Boolean>, localIdSeq: AtomicLong,
    messages: MutableState<List<AiMsg>>, listState: LazyListState, gson: Gson, db: AiMsgDao, isUg: Boolean, langStore: LangStore,
) {
    // The trimmed text is what is sent and shown; input made only of spaces is ignored.
    val t = inputText.value.trim()
    if (t.isEmpty() || streaming.value) return
    inputText.value = ""
    aiRequest(scope, streaming, localIdSeq, messages, listState, gson, db, isUg, AiMsg(localIdSeq.incrementAndGet(), "user", "text", t)) { id ->
        // ai/quick 判断是否出问卷；不是问卷时走助理对话
        val q = runCatching { call { app.net.api.aiQuick(body("prompt" to t, "lang" to langStore.lang)) } }.getOrNull()
        // A failed quick call yields null, and s on null returns "", so the request falls through
        // to the chat endpoint; only a chat failure reaches aiRequest's error reply.
        if (q.s("type") == "quiz") q.toAiMsg(id, "quiz")
        else call { app.net.api.aiChat(body("prompt" to t, "lang" to langStore.lang)) }.toAiMsg(id, "text")
    }
}

internal fun submitQuiz(
    scope: CoroutineScope, streaming: MutableState<Boolean>, localIdSeq: AtomicLong, messages: MutableState<List<AiMsg>>, listState: LazyListState,
    isUg: Boolean, app: App, gson: Gson, db: AiMsgDao, langStore: LangStore, m: AiMsg, answers: Map<String, String>,
) {
    // Saves the quiz again with the chosen answers under its existing id, in a coroutine separate
    // from the recommendation request.
    scope.launch { db.save(gson, m.copy(answers = answers)) }
    aiRequest(scope, streaming, localIdSeq, messages, listState, gson, db, isUg, null) { id ->
        call { app.net.api.aiRecommend(body("quiz_id" to m.quizId, "answers" to answers, "lang" to langStore.lang)) }.toAiMsg(id, "recommend")
    }
}

/** 先上传图片取 url 再识别；上传失败时把图片以 base64 直接发给识别接口 */
internal fun sendImageUri(
    scope: CoroutineScope, context: Context, isUg: Boolean, app: App, uploading: MutableState<Boolean>, langStore: LangStore,
    localIdSeq: AtomicLong, msgs: MutableState<List<AiMsg>>, listState: LazyListState, streaming: MutableState<Boolean>,
    gson: Gson, db: AiMsgDao, uri: Uri,
) {
    // Returns while a reply or an upload is pending, so only one image can be in progress.
    if (streaming.value || uploading.value) return
    uploading.value = true
    scope.launch {
        val url = runCatching {
            // Reads the whole image into memory; a null stream or a read error, like an upload
            // error, leaves url empty.
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            // The part is always labelled image/jpeg with a time-based name, whatever format the
            // picked file has.
            val part = MultipartBody.Part.createFormData("file", "ai_${System.currentTimeMillis()}.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
            ImageUploadRequest(app, part, langStore)(this).s("url")
        }.getOrDefault("")
        // Nothing suspends between clearing uploading and aiRequest setting streaming, so Send and
        // the picker stay blocked the whole time.
        uploading.value = false
        val prompt = if (isUg) "رەسىمدىكى مەھسۇلاتنى تونۇڭ" else "识别图片中的商品"
        // Without an uploaded url, the bubble shows the local content uri.
        val user = AiMsg(localIdSeq.incrementAndGet(), "user", "image", "", imageUrl = url.ifBlank { uri.toString() })
        aiRequest(scope, streaming, localIdSeq, msgs, listState, gson, db, isUg, user) { id ->
            val req: suspend () -> ApiResponse<JsonElement> = if (url.isNotBlank()) AiVisionUrlRequest(app, url, prompt, langStore)
                else AiVisionBase64Request(app, ImageToBase64(context, uri)(this), "image/jpeg", prompt, langStore)
            // The uploaded url is passed as the reply's image, and it is used when the server
            // sends no image_url.
            call(req).toAiMsg(id, "recommend", url)
        }
    }
}

// ---------- 消息卡片 ----------

@Composable
private fun Bubble(isUser: Boolean, profile: JsonObject?, content: @Composable () -> Unit) {
    // User rows align right with the avatar after the bubble; AI rows align left with a robot
    // emoji before it.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start) {
        if (!isUser) Text("🤖", fontSize = 22.sp, modifier = Modifier.padding(end = 6.dp))
        // Caps the bubble width at 280 dp so that long text wraps.
        Box(Modifier.widthIn(max = 280.dp)) { content() }
        // The avatar url comes from the profile's avatar field; a null profile gives an empty
        // string.
        if (isUser) AsyncImage(imgUrl(profile.s("avatar")), null, Modifier.padding(start = 6.dp).size(32.dp).clip(CircleShape).background(Color(0xFFDDDDDD)), contentScale = ContentScale.Crop)
    }
}

@Composable
private fun Card(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

@Composable
private fun Chip(text: String, selected: Boolean = false, onClick: () -> Unit) {
    // Selected chips are filled with the brand colour and white text; the others use a 10% brand
    // tint.
    Text(text, color = if (selected) Color.White else brand, fontSize = 13.sp, modifier = Modifier.clip(RoundedCornerShape(14.dp))
        .background(if (selected) brand else brand.copy(alpha = 0.1f)).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp))
}

@Composable
internal fun AiWelcomeCard(text: String, isUg: Boolean, onSend: (String) -> Unit, onToggleMenu: () -> Unit) {
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text, fontSize = 14.sp, modifier = Modifier.weight(1f))
            Icon(Icons.Filled.MoreVert, null, Modifier.clickable(onClick = onToggleMenu))
        }
        // Each chip sends the quick text for the current language straight to onSend.
        quickItems.forEach { q -> val t = if (isUg) q.ug else q.zh; Chip("${q.emoji} $t") { onSend(t) } }
    }
}

@Composable
internal fun AiActionCard(m: AiMsg, isUg: Boolean, onNavigate: (String) -> Unit) {
    Card {
        if (m.content.isNotBlank()) Text(m.content, fontSize = 14.sp)
        // Tapping an action row passes its route to onNavigate.
        m.actions.forEach { a ->
            Row(Modifier.fillMaxWidth().clickable { onNavigate(a.route) }, verticalAlignment = Alignment.CenterVertically) {
                Text(a.icon, fontSize = 20.sp, modifier = Modifier.padding(end = 8.dp))
                Column { Text(a.title, fontWeight = FontWeight.Bold, fontSize = 14.sp); if (a.desc.isNotBlank()) Text(a.desc, fontSize = 12.sp, color = Color.Gray) }
            }
        }
    }
}

@Composable
internal fun AiTextBubble(m: AiMsg, isUser: Boolean, isUg: Boolean, profile: JsonObject?) {
    Bubble(isUser, profile) {
        Text(m.content, fontSize = 14.sp, color = if (isUser) Color.White else Color(0xFF303133), modifier = Modifier.clip(RoundedCornerShape(12.dp))
            .background(if (isUser) brand else Color.White).padding(horizontal = 12.dp, vertical = 8.dp))
    }
}

@Composable
internal fun AiLoadingRow() {
    Bubble(false, null) { CircularProgressIndicator(Modifier.size(22.dp), color = brand, strokeWidth = 2.dp) }
}

@Composable
internal fun AiRecommendCard(m: AiMsg, isUg: Boolean, onOpenProduct: (Int) -> Unit, onDispatch: (String, Boolean, String) -> Unit) {
    Card {
        if (m.content.isNotBlank()) Text(m.content, fontSize = 14.sp)
        m.products.forEach { p ->
            Row(Modifier.fillMaxWidth().clickable { onOpenProduct(p.id) }, verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(p.img, null, Modifier.size(56.dp).clip(RoundedCornerShape(6.dp)), contentScale = ContentScale.Crop)
                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                    Text(p.name, fontSize = 13.sp, maxLines = 2)
                    if (p.desc.isNotBlank()) Text(p.desc, fontSize = 11.sp, color = Color.Gray, maxLines = 1)
                    // The price is the truncated whole number from toAiMsg, shown after a yuan
                    // sign.
                    Text("¥${p.price}", color = PriceRed, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both chips pass the keyword and image url; the Boolean is false from the same-style
            // chip and true from the all-goods chip.
            Chip(if (isUg) "ئوخشاش مەھسۇلاتلار" else "查看同款") { onDispatch(m.keyword, false, m.imageUrl) }
            Chip(if (isUg) "بارلىق مەھسۇلاتلار" else "全部商品") { onDispatch(m.keyword, true, m.imageUrl) }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AiQuizCard(m: AiMsg, isUg: Boolean, onAnswer: (String, String) -> Unit) {
    Card {
        // The intro is the heading, with content used when the intro is blank.
        Text(m.intro.ifBlank { m.content }, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        m.questions.forEach { q ->
            Text(q.text, fontSize = 13.sp)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A chip shows as selected when the stored answer for its question key equals its
                // text; a tap reports the key and the option.
                q.options.forEach { o -> Chip(o, m.answers[q.key] == o) { onAnswer(q.key, o) } }
            }
        }
    }
}

@Composable
internal fun AiImageBubble(m: AiMsg, isUser: Boolean, onPreview: (String) -> Unit, base: JsonObject?) {
    Bubble(isUser, base) {
        // Tapping opens the same url in the preview dialog.
        AsyncImage(m.imageUrl, null, Modifier.size(140.dp).clip(RoundedCornerShape(10.dp)).clickable { onPreview(m.imageUrl) }, contentScale = ContentScale.Crop)
    }
}
