/*
 * Exposes a suspending lottery-spin entry point with no logic of its own: it passes the app,
 * language flag, wheel angle, Compose animation, state holders and prize-name lists straight to
 * drawLottery.
 */
package com.seldetix.app.feature.activity

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.seldetix.app.App

/**
 * Being suspend, it can only be called from a coroutine. The state holders are passed as object
 * references, so any writes made through them reach the caller.
 */
internal suspend fun lotterySpin(
    app: App,
    isUgLang: Boolean,
    sweepAngle: Float,
    rotation: Animatable<Float, AnimationVector1D>,
    spinning: MutableState<Boolean>,
    points: MutableIntState,
    isWinResult: MutableState<Boolean>,
    resultText: MutableState<String>,
    showResult: MutableState<Boolean>,
    pendingNeedAddr: MutableState<Boolean>,
    pendingOrderId: MutableIntState,
    prizeCount: Int,
    defaultPrizeNamesUg: List<String>,
    defaultPrizeNamesZh: List<String>,
    prizeNames: MutableState<List<String>>,
) {
    // Arguments are passed in declaration order. Several share a type, such as the Boolean states,
    // the two IntStates and the two name lists, so reordering them would still compile but swap
    // their meanings.
    drawLottery(app, isUgLang, sweepAngle, rotation, spinning, points, isWinResult, resultText, showResult, pendingNeedAddr, pendingOrderId, prizeCount, defaultPrizeNamesUg, defaultPrizeNamesZh, prizeNames)
}
