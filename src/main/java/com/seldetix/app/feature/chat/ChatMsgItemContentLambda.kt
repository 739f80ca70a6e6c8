package com.seldetix.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.l
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope

/**
 * Item content for a lazy message list: draws one ChatMsgRow per index and passes the state
 * holders on, so the actions it builds write into the screen's shared state.
 */
class ChatMsgItemContentLambda(
    private val items: List<JsonObject>,
    private val myAvatar: String?,
    private val localIdSeq: AtomicLong,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val merchantId: String,
    private val goodsId: String?,
    private val app: App,
    private val langStore: LangStore,
    private val nav: NavHostController,
    private val shopNameDelegate: MutableState<String?>,
    private val shopLogoDelegate: MutableState<String?>,
    private val usedWelcomeDelegate: MutableState<Set<Long>>,
    private val inputDelegate: MutableState<String>,
    private val pendingDelegate: MutableState<Boolean>,
    private val lastIdDelegate: MutableState<Int>,
    private val msgsDelegate: MutableState<List<JsonObject>>,
    private val previewUrlDelegate: MutableState<String?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int
    ) {
        sourceInformation(composer!!, "C152@7074L22:LazyDsl.kt#428nma")
        var changed = changed
        // The 0b0110 bits describe itemScope; when the caller left them unset, ask the composer
        // whether it changed.
        if ((changed and 0b0110) == 0) changed = changed or if (composer!!.changed(itemScope)) 0b0100 else 0b0010
        // The 0b00110000 bits do the same for index.
        if ((changed and 0b00110000) == 0) changed = changed or if (composer!!.changed(index)) 0b00100000 else 0b00010000
        // Skip only when the bits mark both arguments unchanged and the composer allows skipping;
        // otherwise the whole row is rebuilt.
        if ((changed and 0b10010011) == 0b10010010 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(
                -632812321,
                changed,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
            // Throws if index is outside items, so items must be the same list whose size the lazy
            // list was given.
            val it = items[index]
            composer!!.startReplaceGroup(336537099)
            val o: JsonElement = it
            // Only sender == 1 marks the message as mine.
            val mine = o.i("sender") == 1
            val sn = shopNameDelegate.value
            val sl = shopLogoDelegate.value
            val ma = myAvatar
            // True when this message's id is already in the used-welcome set.
            val welc = usedWelcomeDelegate.value.contains(
                o.l(
                    "id"
                )
            )
            // Each callback lives in its own group with a fixed key, so its remembered slot stays
            // matched across recompositions.
            composer!!.startReplaceGroup(703605236)
            val sendChanged = composer!!.changedInstance(localIdSeq) or composer!!.changedInstance(scope) or
                    composer!!.changed(listState) or composer!!.changed(merchantId) or
                    composer!!.changed(goodsId) or composer!!.changedInstance(app) or
                    composer!!.changedInstance(langStore)
            var sendValue = composer!!.rememberedValue()
            // Empty means nothing was stored yet. The state holders are not compared, so only a
            // change in the listed inputs rebuilds the action.
            if (sendChanged || sendValue === Composer.Empty) {
                val sendAction = ChatMsgSendAction(
                    usedWelcomeDelegate, // Pass Delegate
                    inputDelegate,      // Pass Delegate
                    scope,
                    localIdSeq,
                    pendingDelegate,    // Pass Delegate
                    listState,
                    merchantId,
                    goodsId,
                    app,
                    lastIdDelegate,     // Pass Delegate
                    langStore,
                    shopNameDelegate,
                    shopLogoDelegate,
                    msgsDelegate        // Pass Delegate
                )
                sendValue = sendAction
                composer!!.updateRememberedValue(sendAction)
            }
            val onSend = sendValue as Function2<String?, String?, Unit>
            composer!!.endReplaceGroup()
            composer!!.startReplaceGroup(703607982)
            val shopChanged = composer!!.changedInstance(nav)
            var shopValue = composer!!.rememberedValue()
            if (shopChanged || shopValue === Composer.Empty) {
                val shopAction = ChatMsgOpenShopAction(nav)
                shopValue = shopAction
                composer!!.updateRememberedValue(shopAction)
            }
            val onOpenShop = shopValue as Function1<String, Unit>
            composer!!.endReplaceGroup()
            composer!!.startReplaceGroup(703611534)
            val goodsChanged = composer!!.changedInstance(nav)
            var goodsValue = composer!!.rememberedValue()
            if (goodsChanged || goodsValue === Composer.Empty) {
                val goodsAction = ChatMsgOpenGoodsAction(nav)
                goodsValue = goodsAction
                composer!!.updateRememberedValue(goodsAction)
            }
            val onAddItemFromJson = goodsValue as Function1<String, Unit>
            composer!!.endReplaceGroup()
            composer!!.startReplaceGroup(703614986)
            var previewValue = composer!!.rememberedValue()
            // No inputs are checked: the preview action is built once and kept, even if another
            // previewUrlDelegate is passed later.
            if (previewValue === Composer.Empty) {
                val previewAction = ChatMsgPreviewAction(previewUrlDelegate)
                previewValue = previewAction
                composer!!.updateRememberedValue(previewAction)
            }
            val onOpenPreview = previewValue as Function1<String, Unit>
            composer!!.endReplaceGroup()
            composer!!.startReplaceGroup(703617369)
            // The back action depends on both nav and merchantId.
            val backChanged = composer!!.changedInstance(nav) or composer!!.changed(merchantId)
            var backValue = composer!!.rememberedValue()
            if (backChanged || backValue === Composer.Empty) {
                val backAction = ChatMsgBackAction(nav, merchantId)
                backValue = backAction
                composer!!.updateRememberedValue(backAction)
            }
            val onBack = backValue as Function0<Unit>
            composer!!.endReplaceGroup()
            ChatMsgRow(
                it,
                mine,
                sn,
                sl,
                ma,
                welc,
                onSend,
                onOpenShop,
                onAddItemFromJson,
                onOpenPreview,
                onBack,
                composer,
                805306368,
                0,
                0
            )
            // Closes the group opened before reading the item; groups must nest.
            composer!!.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
