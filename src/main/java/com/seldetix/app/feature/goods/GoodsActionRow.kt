/*
 * Renders a full-width row of three equal-width actions for one goods item: share, favorite and
 * price notice. The poster and favorite flags are MutableState values owned by the caller, so
 * changing them here recomposes this row and anything else that reads them. Favoriting checks
 * login first, then sends the request on the supplied scope and flips the flag only when the call
 * returns without throwing.
 */
package com.seldetix.app.feature.goods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.cardBg
import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Action bar of the goods detail list: share, collect and price notice.
internal class GoodsActionRow(
    private val app: App,
    private val controller: NavHostController,
    private val scope: CoroutineScope,
    private val goods: JsonObject,
    private val showPoster: MutableState<Boolean>,
    private val favored: MutableState<Boolean>
) {
    /**
     * Invoked like a function from a lazy list item; reading favored.value here makes the row
     * recompose whenever toggleFavorite flips it.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBg())
                .padding(vertical = 10.dp)
        ) {
            // Share sends no request; it only sets showPoster so the caller can show a poster.
            ActItem(Icons.Default.Share, tr("share"), false, modifier = Modifier.weight(1f), onClick = { showPoster.value = true })
            val favoriteIcon =
                if (favored.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder
            val favoriteLabel = if (favored.value) {
                tr("collected")
            } else {
                tr("collect")
            }
            // Icon, label and selected all follow favored, so after a successful toggle from false
            // the icon becomes filled and the label reads "collected".
            ActItem(
                iconVector = favoriteIcon,
                labelText = favoriteLabel,
                selected = favored.value,
                modifier = Modifier.weight(1f),
                onClick = { onFavoriteClick(scope, app, controller, goods, favored) }
            )
            ActItem(
                androidx.compose.material.icons.Icons.Outlined.Notifications,
                labelText = tr("price_notice"),
                selected = false,
                modifier = Modifier.weight(1f),
                onClick = { app.toast(tt("price_notice_ok")) }
            )
        }
    }

    // Requires a logged-in user before toggling the favorite state in the background.
    private fun onFavoriteClick(
        scope: CoroutineScope,
        app: App,
        controller: NavHostController,
        goods: JsonObject,
        favored: MutableState<Boolean>
    ) {
        // When ensureLogin returns false, nothing is launched and favored keeps its value.
        if (!ensureLogin(app, controller = controller)) return
        scope.launch {
            toggleFavorite(
                app = app,
                goods = goods,
                favored = favored,
            )
        }
    }

    private suspend fun toggleFavorite(
        app: App,
        goods: JsonObject,
        favored: MutableState<Boolean>
    ) {
        try {
            // The flag is flipped only after call returns, so a thrown exception skips to the
            // catch and leaves favored unchanged.
            call(favoriteRequest(app, goods))
            favored.value = !favored.value
            // The toast key comes from the new value, so a flip to true shows "collected".
            app.toast(tt(if (favored.value) "collected" else "collect"))
        } catch (e: Exception) {
            // Falls back to "error" when the exception carries no message.
            app.toast(e.message ?: "error")
        }
    }

}
