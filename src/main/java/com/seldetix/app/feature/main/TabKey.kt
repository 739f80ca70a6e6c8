/*
 * Each tab pairs an i18n key and drawable with a badge function reading App; HOME and MINE always
 * return 0.
 */
package com.seldetix.app.feature.main

import com.seldetix.app.App
import com.seldetix.app.R

internal enum class TabKey(val i18n: String, val icon: Int, val badge: (App) -> Int) {
    HOME("tab_home", R.drawable.ic_tab_home, { 0 }),
    CART("tab_cart", R.drawable.ic_tab_cart, { it.cartCount }),
    MESSAGE("tab_message", R.drawable.ic_tab_message, { it.unreadCount }),
    MINE("tab_mine", R.drawable.ic_tab_mine, { 0 }),
}
