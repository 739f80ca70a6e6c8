/*
 * Builds the app's single navigation host, mapping each route string to a destination and starting
 * at splash. Most destinations are built from the shared controller and then invoked with the
 * animated content scope and the back stack entry, so each one reads its own arguments from that
 * entry. Optional values travel as typed query parameters with defaults, so navigating to the bare
 * route "coupon" still yields mode "mine".
 */
package com.seldetix.app.core.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.seldetix.app.feature.activity.LotteryRecordsScreen

/** 全局导航图 */
@Composable
fun AppNavGraph(nav: NavHostController) {
    // The start destination is shown first when the host is created; every other route is reached
    // by navigating with the same controller that is passed to each destination.
    NavHost(navController = nav, startDestination = "splash") {
        // Plain routes declare no arguments, yet the destination still receives the back stack
        // entry.
        composable("splash") { SplashDestination(nav)(this, it) }
        composable("guide") { GuideDestination(nav)(this, it) }
        composable("main") { MainDestination(nav)(this, it) }
        composable("login") { LoginDestination(nav)(this, it) }
        composable("profile_edit") { ProfileEditDestination(nav)(this, it) }

        // All four filters default to empty strings, so "goods_list?keyword=shoes" leaves
        // category_id, title and image_url as "". A value containing & or ? must be URL-encoded,
        // or it splits into extra parameters.
        composable(
            route = "goods_list?keyword={keyword}&category_id={category_id}&title={title}&image_url={image_url}",
            arguments = listOf(
                navArgument("keyword") { type = NavType.StringType; defaultValue = "" },
                navArgument("category_id") { type = NavType.StringType; defaultValue = "" },
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
                navArgument("image_url") { type = NavType.StringType; defaultValue = "" }
            )
        ) { GoodsListDestination(nav)(this, it) }

        // The id has no default and is not nullable, so callers supply it, as in
        // "goods_detail?id=42". It stays a string, unlike the integer ids of review_create.
        composable(
            route = "goods_detail?id={id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { GoodsDetailDestination(nav)(this, it) }

        // An omitted status arrives as an empty string rather than null.
        composable(
            route = "order_list?status={status}",
            arguments = listOf(navArgument("status") { type = NavType.StringType; defaultValue = "" })
        ) { OrderListDestination(nav)(this, it) }

        composable(
            route = "order_detail?id={id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { OrderDetailDestination(nav)(this, it) }

        // A bare "checkout" gives from "cart", empty cart_ids and goods_id, sku_id 0 and num 1.
        // With "checkout?goods_id=9&sku_id=3&num=2", from still reads "cart" unless it is passed.
        composable(
            route = "checkout?from={from}&cart_ids={cart_ids}&goods_id={goods_id}&sku_id={sku_id}&num={num}",
            arguments = listOf(
                navArgument("from") { type = NavType.StringType; defaultValue = "cart" },
                navArgument("cart_ids") { type = NavType.StringType; defaultValue = "" },
                navArgument("goods_id") { type = NavType.StringType; defaultValue = "" },
                navArgument("sku_id") { type = NavType.IntType; defaultValue = 0 },
                navArgument("num") { type = NavType.IntType; defaultValue = 1 }
            )
        ) { CheckoutDestination(nav)(this, it) }

        // pick is parsed as an integer and is 0 when omitted.
        composable(
            route = "address?pick={pick}",
            arguments = listOf(navArgument("pick") { type = NavType.IntType; defaultValue = 0 })
        ) { AddressDestination(nav)(this, it) }

        composable(
            route = "coupon?mode={mode}",
            arguments = listOf(navArgument("mode") { type = NavType.StringType; defaultValue = "mine" })
        ) { CouponDestination(nav)(this, it) }

        composable("chat_list") { ChatListDestination(nav)(this, it) }

        // merchant_id is the only parameter here without a default. goods_id defaults to the
        // string "0" rather than "", so a reader sees the same value whether it was omitted or
        // passed as 0.
        composable(
            route = "chat_room?merchant_id={merchant_id}&shop={shop}&goods_id={goods_id}",
            arguments = listOf(
                navArgument("merchant_id") { type = NavType.StringType },
                navArgument("shop") { type = NavType.StringType; defaultValue = "" },
                navArgument("goods_id") { type = NavType.StringType; defaultValue = "0" }
            )
        ) { ChatRoomDestination(nav)(this, it) }

        composable(
            route = "shop?id={id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { ShopDestination(nav)(this, it) }

        composable("favorite") { FavoriteDestination(nav)(this, it) }
        composable("history") { HistoryDestination(nav)(this, it) }
        composable("rank") { RankDestination(nav)(this, it) }
        composable("distribution") { DistributionDestination(nav)(this, it) }
        composable("merchant_apply") { MerchantApplyDestination(nav)(this, it) }

        composable("settings") { SettingsDestination(nav)(this, it) }
        composable("settings_security") { SettingsSecurityDestination(nav)(this, it) }
        composable("settings_about") { SettingsAboutDestination(nav)(this, it) }
        // This is the only path-segment argument in the graph: the type goes in the route itself,
        // as "settings_text/faq", instead of in a query string.
        composable(
            route = "settings_text/{type}",
            arguments = listOf(navArgument("type") { type = NavType.StringType; defaultValue = "faq" })
        ) { SettingsTextDestination(nav)(this, it) }
        composable("settings_notify") { NotificationSettingDestination(nav)(this, it) }
        // key falls back to "about" when the query omits it.
        composable(
            route = "settings_page?key={key}",
            arguments = listOf(navArgument("key") { type = NavType.StringType; defaultValue = "about" })
        ) { SettingsPageDestination(nav)(this, it) }

        // The target URL rides inside a query parameter, so its own ? and & characters need
        // encoding, for example with Uri.encode, to reach the destination intact.
        composable(
            route = "webview?url={url}",
            arguments = listOf(navArgument("url") { type = NavType.StringType; defaultValue = "" })
        ) { WebViewDestination(nav)(this, it) }

        composable("ai_assistant") { AIAssistantDestination(nav)(this, it) }
        composable("camera_scan") { CameraScannerDestination(nav)(this, it) }
        composable(
            route = "image_search?image_url={image_url}&keyword={keyword}&preview_uri={preview_uri}",
            arguments = listOf(
                navArgument("image_url") { type = NavType.StringType; defaultValue = "" },
                navArgument("keyword") { type = NavType.StringType; defaultValue = "" },
                navArgument("preview_uri") { type = NavType.StringType; defaultValue = "" }
            )
        ) { ImageSearchResultDestination(nav)(this, it) }
        // 活动页路由
        composable("lottery") { LotteryDestination(nav)(this, it) }
        composable("sign_in") { SignInDestination(nav)(this, it) }
        // Unlike the other entries, this one uses a route constant and calls the screen directly
        // with the controller. It therefore gets neither the content scope nor the back stack
        // entry, and cannot read route arguments.
        composable(Routes.LOTTERY_RECORDS) { LotteryRecordsScreen(nav) }

        composable("withdraw") { WithdrawDestination(nav)(this, it) }
        composable("message_center") { MessageCenterDestination(nav)(this, it) }

        // 售后 / 评价
        composable("review_mine") { ReviewMineDestination(nav)(this, it) }
        // Both ids are integers that become 0 when omitted, so "review_create?order_id=5" yields
        // goods_id 0.
        composable(
            route = "review_create?order_id={order_id}&goods_id={goods_id}",
            arguments = listOf(
                navArgument("order_id") { type = NavType.IntType; defaultValue = 0 },
                navArgument("goods_id") { type = NavType.IntType; defaultValue = 0 }
            )
        ) { ReviewCreateDestination(nav)(this, it) }
        // order_id follows the same integer default of 0 when absent.
        composable(
            route = "refund_apply?order_id={order_id}",
            arguments = listOf(navArgument("order_id") { type = NavType.IntType; defaultValue = 0 })
        ) { RefundApplyDestination(nav)(this, it) }
    }
}
