/*
 * Sends chat messages of four kinds (text, image, goods card, order card) to one merchant
 * conversation and keeps the local message list in step with the server. Every sender ends in
 * sendRich. It first adds a placeholder to pending and posts the message in a coroutine. It then
 * calls loadHistory, which fetches messages newer than lastId and appends the ones not yet held.
 * The placeholder is dropped whether or not the post worked. The caller owns the shared
 * MutableState values (msgs, lastId, pending, shopName, shopLogo) and passes the same ones through
 * every call.
 */
package com.seldetix.app.feature.chat

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.util.arr
import com.seldetix.app.core.util.firstImg
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.seldetix.app.core.util.obj
import com.seldetix.app.core.util.s
import com.seldetix.app.core.util.toObjs
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** chat/history after lastId: appends the new messages ({list, shop}) and takes the shop's name and logo. */
internal suspend fun loadHistory(app: App, merchantId: String, lastId: MutableState<Long>, langStore: LangStore, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>) {
    // lastId is the highest message id already held, so only newer messages are requested; lastId
    // 0 fetches from the start.
    val d = call { app.net.api.chatHistory(q("merchant_id" to merchantId, "last_id" to lastId.value)) }
    d.obj("shop")?.let { shop ->
        langStore.name(shop.s("shop_name_zh"), shop.s("shop_name_ug")).takeIf { it.isNotEmpty() }?.let { shopName.value = it }
        shopLogo.value = shop.s("shop_logo")
    }
    // Messages whose id is already in msgs are skipped, so a reload that overlaps earlier results
    // adds no copies.
    val add = d.arr("list").toList().toObjs().filter { m -> msgs.value.none { it.l("id") == m.l("id") } }
    // lastId is the maximum over the whole list, not just the new batch: held ids 5 and 7 plus a
    // new 9 give lastId 9. When nothing new arrives, both msgs and lastId stay unchanged.
    if (add.isNotEmpty()) { msgs.value = msgs.value + add; lastId.value = msgs.value.maxOf { it.l("id") } }
}

/** Shows the message as pending (negative local id), posts it with merchant_id, goods_id and extra, then reloads. */
internal fun sendRich(scope: CoroutineScope, localIdSeq: AtomicLong, pending: MutableState<List<JsonObject>>, listState: LazyListState, merchantId: String, goodsId: String, app: App, lastId: MutableState<Long>, langStore: LangStore, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>, body: Map<String, Any>, extra: JsonObject) {
    val local = JsonObject().apply {
        // Placeholder ids count down from -1 (-1, -2, ...) off the shared counter, so no two
        // placeholders share an id.
        addProperty("id", -localIdSeq.incrementAndGet()); addProperty("sender", 1)
        // msg_type falls back to 1 when the body has no Int value for it; content becomes the
        // string form of the body value, or "" when missing.
        addProperty("msg_type", body["msg_type"] as? Int ?: 1); addProperty("content", body["content"]?.toString() ?: ""); add("extra", extra)
    }
    // The placeholder shows at once, before any network work starts.
    pending.value = pending.value + local
    scope.launch {
        try {
            // merchant_id, goods_id and the serialized extra are added to a copy of body; on a key
            // clash the added values win, because Map plus keeps the right-hand entry.
            call { sendRichMessage(app, HashMap(body + mapOf("merchant_id" to merchantId, "goods_id" to goodsId, "extra" to extra.toString()))) }
            // The reload runs only after a successful send. A failure in the reload also ends in
            // the toast.
            loadHistory(app, merchantId, lastId, langStore, shopName, shopLogo, msgs)
        } catch (e: Exception) {
            app.toast(e.message ?: tt("request_fail"))
        }
        // This runs after success and after a caught failure alike, and removes the exact
        // placeholder object by equality.
        pending.value = pending.value - local
    }
}

/**
 * Trims the input. Blank text sends nothing and leaves the field as it was. Otherwise the field is
 * cleared before sending, so failed text is not put back. The text goes out as msg_type 1 with an
 * empty extra.
 */
internal fun sendText(app: App, input: MutableState<String>, scope: CoroutineScope, localIdSeq: AtomicLong, pending: MutableState<List<JsonObject>>, listState: LazyListState, merchantId: String, goodsId: String, lastId: MutableState<Long>, langStore: LangStore, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>) {
    val t = input.value.trim()
    if (t.isEmpty()) return
    input.value = ""
    sendRich(scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, langStore, shopName, shopLogo, msgs, body("msg_type" to 1, "content" to t), JsonObject())
}

/**
 * Marks the tapped welcome message as used, puts the quick text into input and hands it to
 * sendText. A blank qs still marks the message used but sends nothing.
 */
internal fun chatRoomSendQuick(usedWelcome: MutableState<Set<Long>>, input: MutableState<String>, scope: CoroutineScope, localIdSeq: AtomicLong, pending: MutableState<List<JsonObject>>, listState: LazyListState, merchantId: String, goodsId: String, app: App, lastId: MutableState<Long>, langStore: LangStore, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>, qs: String, msg: JsonObject) {
    usedWelcome.value = usedWelcome.value + msg.l("id")
    input.value = qs
    sendText(app, input, scope, localIdSeq, pending, listState, merchantId, goodsId, lastId, langStore, shopName, shopLogo, msgs)
}

/** Uploads a file to upload/image (dir=chat) and gives its url. */
internal suspend fun uploadChatFile(app: App, langStore: LangStore, name: String, bytes: ByteArray, mime: String): String =
    call { uploadChatImage(app, MultipartBody.Part.createFormData("file", name, bytes.toRequestBody(mime.toMediaType())), langStore) }.s("url")

/**
 * The uploading flag covers reading the file and uploading it. It clears as soon as sendRich has
 * started its own coroutine, not when the message post finishes. Every upload is named .jpg with
 * type image/jpeg, whatever the picked file is.
 */
internal fun sendImage(uri: Uri, scope: CoroutineScope, context: Context, app: App, langStore: LangStore, localIdSeq: AtomicLong, listState: LazyListState, merchantId: String, goodsId: String, uploading: MutableState<Boolean>, pending: MutableState<List<JsonObject>>, lastId: MutableState<Long>, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>) {
    scope.launch {
        uploading.value = true
        try {
            // The whole file is read into memory on the IO dispatcher. A null stream fails through
            // !! and ends in the toast.
            val bytes = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
            val url = uploadChatFile(app, langStore, "chat_${System.currentTimeMillis()}.jpg", bytes, "image/jpeg")
            sendRich(scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, langStore, shopName, shopLogo, msgs, body("msg_type" to 2, "content" to url), JsonObject())
        } catch (e: Exception) {
            app.toast(e.message ?: tt("request_fail"))
        }
        uploading.value = false
    }
}

/** Goods card (msg_type 3) with the chosen sku's spec and price; an empty sku price takes the goods price. */
internal fun sendGoodsSku(goods: JsonObject, sku: JsonObject, langStore: LangStore, localIdSeq: AtomicLong, scope: CoroutineScope, listState: LazyListState, merchantId: String, goodsId: String, app: App, pending: MutableState<List<JsonObject>>, lastId: MutableState<Long>, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>) {
    val name = langStore.name(goods.s("name_zh"), goods.s("name_ug"))
    // The sku price wins unless empty: a sku price "" with goods price "59.00" sends "59.00".
    val extra = Gson().toJsonTree(ProductExtra(goods.i("id"), name, goods.firstImg(), sku.s("price").ifEmpty { goods.s("price") }, sku.s("spec_text"))).asJsonObject
    // content carries only the goods name; the card data travels in extra.
    sendRich(scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, langStore, shopName, shopLogo, msgs, body("msg_type" to 3, "content" to name), extra)
}

internal fun sendEntryGoods(entryGoods: MutableState<JsonObject?>, entrySpecIndex: MutableState<Int>, langStore: LangStore, scope: CoroutineScope, localIdSeq: AtomicLong, pending: MutableState<List<JsonObject>>, listState: LazyListState, merchantId: String, goodsId: String, app: App, lastId: MutableState<Long>, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>) {
    // Does nothing when no entry goods is set.
    val g = entryGoods.value ?: return
    // An index outside the sku list (for example -1) gives an empty sku, so the card falls back to
    // the goods price.
    val sku = g.arr("skus").filterIsInstance<JsonObject>().getOrNull(entrySpecIndex.value) ?: JsonObject()
    // The entry goods is cleared before sending, so a second call finds null and returns.
    entryGoods.value = null
    sendGoodsSku(g, sku, langStore, localIdSeq, scope, listState, merchantId, goodsId, app, pending, lastId, shopName, shopLogo, msgs)
}

/** Goods row: loads its detail, then asks for a sku (or sends at once without skus). Order row: sends the order card (msg_type 4). */
internal fun onPickerItemClick(item: JsonObject, scope: CoroutineScope, app: App, langStore: LangStore, localIdSeq: AtomicLong, listState: LazyListState, merchantId: String, goodsId: String, pickerType: MutableState<String>, skuDialogGoods: MutableState<JsonObject?>, pending: MutableState<List<JsonObject>>, lastId: MutableState<Long>, shopName: MutableState<String>, shopLogo: MutableState<String>, msgs: MutableState<List<JsonObject>>) {
    // Only "goods" takes this branch; any other picker type is handled as an order row.
    if (pickerType.value == "goods") scope.launch {
        // If the detail fetch fails or returns a non-object, the list row itself is used.
        val d = runCatching { call { fetchGoodsDetail(app, item) } }.getOrNull() as? JsonObject ?: item
        // With skus, the goods is handed to the sku dialog and the picker stays open; sending
        // happens later from that dialog. Without skus, the picker closes and the card goes out
        // with an empty sku.
        if (d.arr("skus").size() > 0) skuDialogGoods.value = d
        else { pickerType.value = ""; sendGoodsSku(d, JsonObject(), langStore, localIdSeq, scope, listState, merchantId, goodsId, app, pending, lastId, shopName, shopLogo, msgs) }
    } else {
        pickerType.value = ""
        // The first order item supplies the card's image, name and spec.
        val first = item.arr("items").filterIsInstance<JsonObject>().firstOrNull()
        val extra = Gson().toJsonTree(OrderExtra(item.i("id"), item.s("order_no"), item.i("status"), first.firstImg("image"),
            langStore.name(first.s("goods_name_zh"), first.s("goods_name_ug")), first.s("spec_text"), item.s("total_amount"))).asJsonObject
        // The order number is the text content; the card fields travel in extra.
        sendRich(scope, localIdSeq, pending, listState, merchantId, goodsId, app, lastId, langStore, shopName, shopLogo, msgs, body("msg_type" to 4, "content" to item.s("order_no")), extra)
    }
}
