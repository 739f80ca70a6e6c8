package com.seldetix.app.feature.coupon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.ui.EmptyBox
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

internal class CouponListContent(
    private val tabState: MutableState<String>,
    private val langStore: LangStore,
    private val scope: CoroutineScope,
    private val app: App,
    private val nav: NavHostController,
    private val loadingState: MutableState<Boolean>,
    private val mineState: MutableState<List<JsonObject>>,
    private val centerState: MutableState<List<JsonObject>>,
    private val guessState: MutableState<List<JsonObject>>,
) : Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$PullToRefreshBox`: BoxScope,
        composer: Composer,
        `$changed`: Int,
    ) {
        // Skip only when the arguments are marked unchanged (0x11 bits equal 16) and the composer
        // permits skipping.
        if (`$changed` and 0x11 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1393321812,
                    `$changed`,
                    -1,
                    "com.seldetix.app.feature.coupon.CouponScreen.<anonymous>.<anonymous>.<anonymous> (CouponScreen.kt:94)",
                )
            }
            // Shown only after loading ends and only when the active tab's list is empty; while
            // loading, the list renders even if empty.
            if (!loadingState.value &&
                (tabState.value == "mine" && mineState.value.isEmpty() ||
                    tabState.value == "center" && centerState.value.isEmpty())
            ) {
                // Separate replace groups keep the empty view and the list from sharing remembered
                // slots when the branch flips.
                composer.startReplaceGroup(-391674700)
                EmptyBox(
                    message = tr("no_coupon", composer, 6),
                    modifier = null,
                    composer = composer,
                    changed0 = 0x0,
                    changed1 = 0x2,
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-391593790)
                // List content is remembered until the tab, store, scope, app or nav change
                composer.startReplaceGroup(1927034147)
                // changed(tabState) compares the state holder, not the tab string; the lambda
                // reads tabState.value each time it runs.
                val invalid = composer.changed(tabState) or composer.changedInstance(langStore) or
                    composer.changedInstance(scope) or composer.changedInstance(app) or
                    composer.changedInstance(nav)
                var content = composer.rememberedValue()
                // Composer.Empty marks first composition; changed inputs rebuild the lambda so it
                // captures the new store, scope, app and nav.
                if (invalid || content === Composer.Empty) {
                    // Lists are read when the lambda runs, not when it is remembered, so current
                    // mine and center values are used.
                    content = { lLazyColumn: LazyListScope ->
                        if (tabState.value == "mine") {
                            val items = mineState.value
                            // No key, so each entry is identified by its index; the adapters index
                            // the same list whose size is passed as count.
                            lLazyColumn.items(
                                count = items.size,
                                key = null,
                                contentType = MineContentTypeAdapter(
                                    contentType = MineContentTypeFn,
                                    items = items,
                                ),
                                itemContent = composableLambdaInstance(
                                    -632812321,
                                    true,
                                    MineItemContent(
                                        items = items,
                                        langStore = langStore,
                                    ),
                                ),
                            )
                        } else {
                            // Any tab value other than mine lands here and lists center coupons.
                            val items = centerState.value
                            lLazyColumn.items(
                                count = items.size,
                                key = null,
                                contentType = CenterContentTypeAdapter(
                                    contentType = CenterContentTypeFn,
                                    items = items,
                                ),
                                itemContent = composableLambdaInstance(
                                    -632812321,
                                    true,
                                    CenterItemContent(
                                        items = items,
                                        langStore = langStore,
                                        scope = scope,
                                        app = app,
                                        centerState = centerState,
                                    ),
                                ),
                            )
                        }
                        lLazyColumn.item(
                            content = composableLambdaInstance(
                                115581556,
                                true,
                                GuessCouponSection(
                                    nav = nav,
                                    guessState = guessState,
                                ),
                            ),
                        )
                    }
                    composer.updateRememberedValue(content)
                }
                composer.endReplaceGroup()
                // 12dp padding on every side and 10dp gaps between entries, including before the
                // guess section.
                LazyColumn(
                    modifier = null,
                    state = null,
                    contentPadding = PaddingValues(12.dp),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = null,
                    flingBehavior = null,
                    userScrollEnabled = false,
                    content = content as (LazyListScope) -> Unit,
                    composer = composer,
                    changedInstance = 24960,
                    changedInstance1 = 235,
                )
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
