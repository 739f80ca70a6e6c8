/*
 * Holds the route names shared by navigation. Nav builds query strings on top of GOODS_DETAIL,
 * GOODS_LIST, CHECKOUT and several others, so changing a value here changes every route built from
 * it.
 */
package com.seldetix.app.core.nav

/** 路由名常量. */
object Routes {
    const val SPLASH = "splash"
    const val GUIDE = "guide"
    const val LOGIN = "login"
    const val SIGN_IN = "sign_in"
    const val MAIN = "main"
    const val GOODS_DETAIL = "goods_detail"
    const val GOODS_LIST = "goods_list"
    const val CAMERA_SCAN = "camera_scan"
    const val IMAGE_SEARCH = "image_search"
    const val ORDER_LIST = "order_list"
    const val ORDER_DETAIL = "order_detail"
    const val CHECKOUT = "checkout"
    const val ADDRESS = "address"
    /**
     * Nav has no builders for these two routes. Their destinations read the Int arguments
     * "order_id" and, for reviews, "goods_id".
     */
    const val REFUND_APPLY = "refund_apply"
    const val REVIEW_CREATE = "review_create"
    const val REVIEW_MINE = "review_mine"
    const val COUPON = "coupon"
    const val AI_ASSISTANT = "ai_assistant"
    const val CHAT_ROOM = "chat_room"
    const val SHOP = "shop"
    const val SETTINGS = "settings"
    const val PROFILE_EDIT = "profile_edit"
    const val FAVORITE = "favorite"
    const val HISTORY = "history"
    const val SETTINGS_NOTIFY = "settings_notify"
    const val SETTINGS_SECURITY = "settings_security"
    const val SETTINGS_ABOUT = "settings_about"
    const val SETTINGS_TEXT = "settings_text"
    /**
     * Nav.settingsPage adds a URL-encoded key to this route.
     */
    const val SETTINGS_PAGE = "settings_page"
    /**
     * Nav.webView adds the encoded target URL here as the url parameter.
     */
    const val WEBVIEW = "webview"
    const val CHAT_LIST = "chat_list"
    const val MESSAGE_CENTER = "message_center"
    const val DISTRIBUTION = "distribution"
    const val LOTTERY = "lottery"
    const val LOTTERY_RECORDS = "lottery_records"
    const val RANK = "rank"
    const val WITHDRAW = "withdraw"
    const val MERCHANT_APPLY = "merchant_apply"
}
