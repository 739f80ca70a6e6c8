/*
 * Adds one lazy-list item showing the guess entries in a GuessBlock; picking an entry opens that
 * goods id's detail screen.
 */
package com.seldetix.app.feature.favorite

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.ui.GuessBlock
import com.google.gson.JsonObject

internal fun LazyListScope.GuessItem(
    nav:   NavHostController,
    guess: MutableState<List<JsonObject>>,
) {
    item {
        // remember(nav) keeps one click lambda until nav itself changes.
        GuessBlock(guess.value, remember(nav) { { id: Int -> nav.navigate(Nav.goodsDetail(id)) } })
    }
}
