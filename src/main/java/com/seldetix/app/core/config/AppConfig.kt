/*
 * Holds app-wide settings for a wholesale mode: a compile-time flag, set to false here, a brand
 * label, and a private table that maps UI text keys to a Pair holding a Chinese string first and a
 * Uyghur string second. Text lookups go through b2bText, which returns null for every key and
 * language, so callers get no replacement text from this object.
 */
package com.seldetix.app.core.config

/**
 * As a Kotlin object this is one lazily built instance, so textOverrides is created once, when a
 * non-const member is first used; the const vals are inlined where they are read and don't trigger
 * that setup.
 */
object AppConfig {
    // 是否开启 B2B 审核模式
    const val IS_B2B_AUDIT_MODE: Boolean = false
    
    // B2B 模式下的品牌名称
    const val B2B_SELF_NAME: String = "阿尔祖自营官方"

    // 全局本地化补全字典（覆盖常用 UI 文本）
    private val textOverrides: Map<String, Pair<String, String>> = mapOf(
        // 购物车相关
        "tab_cart" to Pair("进货单", "زاكاز تالونى"),
        "cart" to Pair("进货单", "زاكاز تالونى"),
        "add_cart" to Pair("加入进货单", "زاكازغا قوشۇش"),
        "buy_now" to Pair("立即订货", "دەرھال زاكاز بېرىش"),
        "confirm_order" to Pair("确认进货单", "زاكاز تالونىنى جەزملەش"),
        "add_ok" to Pair("已加入进货单", "زاكاز تالونىغا قوشۇلدى"),
        "cart_empty" to Pair("进货单是空的", "زاكاز تالونىڭىز قۇرۇقكەن"),
        "go_shopping" to Pair("去选货", "مال تاللاي"),

        // 品牌名称
        "app_name" to Pair("阿尔祖巴扎尔", "ئارزۇ بازىرى"),
        "guide_btn" to Pair("进入阿尔祖巴扎尔", "ئارزۇ بازىرىغا كىرىش"),
        "guide_enter" to Pair("进入阿尔祖巴扎尔", "ئارزۇ بازىرىغا كىرىش"),
        // 隐私协议
        "privacy_title" to Pair("欢迎使用阿尔祖巴扎尔", "ئارزۇ بازىرىغا خۇش كەپسىز"),
        "privacy_welcome" to Pair("在使用阿尔祖巴扎尔前，请仔细阅读《隐私政策》和《个人信息收集清单》。您可以在应用设置中随时查看。点击\"同意\"即表示您已阅读并同意这些条款。", "ئارزۇ بازىرىنى ئىشلىتىشتىن بۇرۇن «مەخپىيەتلىك سىياسىتى» ۋە «شەخسىي ئۇچۇر توپلاش تىزىملىكى» نى ئوقۇپ چىقىڭ. ئۇلارنى ھەر ۋاقىت ئەپ تەڭشىكىدىن كۆرەلەيسىز. «قوشۇلۇش» نى باسسىڭىز بۇ شەرتلەرگە قوشۇلغانلىقىڭىزنى بىلدۈرىدۇ."),
        "guide_title_1" to Pair("官方精选", "رەسمىي تاللانما"),
        "guide_subtitle_1" to Pair("官方自营，品类丰富", "رەسمىي سېتىش، تۈرلىرى مول"),
        // 售后
        "after_sale_desc" to Pair("本平台对所售商品提供正品保障，支持7天无理由退货。如遇商品质量问题，可在签收后7天内申请退货退款，运费由平台承担。如有疑问请联系在线客服。", "بۇ سۇپا سېتىلىۋاتقان تۈرلەرگە ئەسلىلىك كاپالىتى بېرىدۇ، 7 كۈن ئىچىدە سەۋەبسىز قايتۇرۇشنى قوللايدۇ. سۈپەت مەسىلىسى بولسا 7 كۈن ئىچىدە قايتۇرۇش-پۇل قايتۇرۇشنى ئىلتىماس قىلغىلى بولىدۇ، يۈك پۇلىنى سۇپا ئۈستىگە ئالىدۇ. سوئال بولسا تور مۇلازىمىتى بىلەن ئالاقىلىشىڭ."),
        // 聊天
        "chat_tip" to Pair("客服将尽快回复您", "مۇلازىمەت خادىمى تېز جاۋاب بېرىدۇ"),
        "service_contact_sub" to Pair("在线客服为您解答", "تور مۇلازىمىتى سىزگە جاۋاب بېرىدۇ"),
        "no_session" to Pair("暂无会话，去商品详情联系客服吧", "سۆھبەت يوق، تۈر تەپسىلاتىدىن مۇلازىمەت بىلەن ئالاقىلىشىڭ"),
        "no_service_phone" to Pair("暂未提供客服电话", "مۇلازىمەت تېلېفونى تېخى تەمىنلىنىمىدى"),
        // 通知
        "notify_chat" to Pair("平台消息", "سۇپا ئۇچۇرى"),
        "kb_msg" to Pair("订单和平台消息暂无顶部弹窗提醒。请在下一页打开「悬浮通知」权限，即可像微信一样在屏幕顶部弹出消息提醒。", "زاكاز ۋە سۇپا ئۇچۇرلىرىدا ئۈستىدە سەكرىمە ئەسكەرتىش يوق. كېيىنكى بەتتە «لەيلىمە ئۇقتۇرۇش» ھوقۇقىنى ئاچسىڭىز، ئۈندىداردەك ئېكران ئۈستىدە ئەسكەرتىش چىقىدۇ."),
        // 备注提示
        "remark_tip" to Pair("建议下单前先与客服沟通确认", "زاكاز بېرىشتىن بۇرۇن مۇلازىمەت بىلەن دېيىشىڭ")
    )

    /**
     * Takes a text key such as "cart" and a language tag, and is meant to be read as "no override"
     * when it yields null, letting the caller keep its own text.
     */
    fun b2bText(key: String, lang: String): String? {
        // Neither parameter is read, and neither textOverrides nor IS_B2B_AUDIT_MODE is checked,
        // so the result is null in every case.
        return null
    }
}
