package com.seldetix.app.feature.coupon

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.seldetix.app.App
import com.seldetix.app.core.i18n.LangStore
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

internal class CenterItemContent(
    private val items: List<JsonObject>,
    private val langStore: LangStore,
    private val scope: CoroutineScope,
    private val app: App,
    private val centerState: MutableState<List<JsonObject>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Mask 6 holds the scope's change state; if unknown, compare it now: 4 means changed, 2
        // unchanged.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(`$this$items`)) 4 else 2) or changed
        }
        // Same for the index in mask 0x30: 32 means changed, 16 unchanged.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip only when both arguments are known unchanged (masked bits equal 146) and the
        // composer permits skipping.
        if (dirty and 0x93 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            val item = items[index]
            composer.startReplaceGroup(1161969694)
            val isRtl = langStore.rtl
            // Click handler is remembered until the scope, app or coupon change
            composer.startReplaceGroup(-239610376)
            // Non-short-circuit or: every changedInstance call must run so each compared value
            // keeps its own remembered slot.
            val invalid = composer.changedInstance(scope) or composer.changedInstance(app) or
                composer.changedInstance(item)
            var onUse = composer.rememberedValue()
            // Composer.Empty means nothing was remembered yet, as on first composition.
            if (invalid || onUse === Composer.Empty) {
                onUse = CenterCouponClick(
                    scope = scope,
                    app = app,
                    c = item,
                    centerState = centerState,
                )
                composer.updateRememberedValue(onUse)
            }
            composer.endReplaceGroup()
            CouponCard(
                c = item,
                isMine = false,
                rtl = isRtl,
                onUse = onUse as () -> Unit,
                composer = composer,
                changed0 = 48,
                changed1 = 0x0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
