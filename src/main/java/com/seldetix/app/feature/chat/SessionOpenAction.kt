/*
 * Opens the chat room for one session row, passing the merchant id and a shop name that LangStore
 * picks from the row's two name fields.
 */
package com.seldetix.app.feature.chat

import androidx.navigation.NavHostController
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.nav.Nav
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/** Navigates to a chat room for a single session row. */
internal class SessionOpenAction(
    private val nav: NavHostController,
    private val session: JsonObject,
    private val langStore: LangStore,
) : () -> Unit {
    override fun invoke() {
        val mid = session.i("merchant_id")
        val name = langStore.name(session.s("shop_name_zh"), session.s("shop_name_ug"))
        nav.navigate(Nav.chatRoom(mid, name))
    }
}
