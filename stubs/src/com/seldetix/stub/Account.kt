// Part of the stand-in for the app's backend: account, favourites, footprints, follows, messages, chat, activities, wallet, distribution, merchant apply.
package com.seldetix.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

val MSG_TYPES = mapOf("1" to "system", "2" to "order", "3" to "promotion")
val NOTIFY = listOf("system", "promotion", "order", "chat", "update")

fun Req.login(u: JsonObject): JsonObject {
    val tok = UUID.randomUUID().toString().replace("-", ""); st.tokens[tok] = u
    return jo("token" to tok, "user_id" to u.i("id"), "user" to profile(u))
}

fun Req.changePwd(old: String, new: String) {
    if (u.s("password") != old) fail(t("原密码错误", "كونا پارول خاتا"))
    if (new.length < 6) fail(t("新密码至少 6 位", "يېڭى پارول كەم دېگەندە 6 خانە"))
    u.addProperty("password", new)
}

fun Req.favRow(f: JsonObject) = st.good(f.i("goods_id"))?.let { g ->
    goodsRow(g).let { it.put("id" to f.i("id"), "fav_id" to f.i("id"), "itemId" to g.i("id"), "img" to it.s("cover"), "created_at" to f.l("time")) }
}

fun Req.favored(gid: Int) = jo("goods_id" to gid, "favored" to u.arr("favorites").objs().any { it.i("goods_id") == gid }).let {
    it.put("is_favorite" to it.get("favored"), "collected" to it.get("favored"), "count" to u.arr("favorites").size())
}

fun Req.ofType(m: JsonObject) = p("type").let { t -> t.isEmpty() || t == "0" || t == "all" || m.s("type") == (MSG_TYPES[t] ?: t) }

fun Req.unread(k: String): JsonObject {
    val un = u.arr(k).objs().filter { it.i("is_read") == 0 }; val chat = u.arr("sessions").objs().sumOf { it.i("unread") }
    return jo("count" to un.size, "total" to un.size, "unread" to un.size, "chat" to chat).put(*NOTIFY.filter { it != "chat" }.map { ty -> ty to un.count { it.s("type") == ty } }.toTypedArray())
}

fun Req.markRead(k: String): JsonObject {
    val all = p("ids") == "all" || p("id") == "all"; val ids = ids("id", "ids")
    u.arr(k).objs().filter { ofType(it) && (all || it.i("id") in ids) }.forEach { it.addProperty("is_read", 1) }
    return unread(k)
}

fun Req.shopOf() = (listOf("merchant_id", "shop_id").map { pi(it) }.firstOrNull { it > 0 } ?: 0).let { id ->
    st.shop(id).takeIf { it.size() > 0 } ?: fail(t("店铺不存在", "دۇكان تېپىلمىدى"))
}

fun Req.session(mid: Int) = u.arr("sessions").objs().find { it.i("merchant_id") == mid }
    ?: jo("merchant_id" to mid, "unread" to 0, "msgs" to JsonArray()).also { u.arr("sessions").add(it) }

fun Req.today(back: Int = 0) = date(now() - back * 86400L, "yyyy-MM-dd")

fun Req.wRow(w: JsonObject) = w.deepCopy().put("amount" to money(w.d("amount")), "bank_account" to mask(w.s("bank_account")),
    "status_text" to listOf(t("审核中", "تەكشۈرۈلۈۋاتىدۇ"), t("已到账", "يەتتى"), t("已驳回", "رەت قىلىندى"))[w.i("status")],
    "created_at" to w.l("time"))

fun Req.drawRow(d: JsonObject) = d.deepCopy().put("name" to loc(d, "prize_name").ifEmpty { d.s("prize_name") }, "created_at" to date(d.l("time")))

fun Req.mer() = u.obj("merchant")

fun Req.depositInfo(): JsonObject {
    val m = mer(); val ids = m.arr("category_ids").map { it.asInt }
    val cents = st.allCats().filter { it.i("id") in ids }.sumOf { it.i("deposit") }
    return jo("category_ids" to ids, "amount" to cents, "amount_yuan" to money(cents / 100.0), "status" to m.i("deposit_status"),
        "voucher" to m.s("voucher"), "paid" to (m.i("deposit_status") == 2))
}

fun Req.merInfo(): JsonObject {
    val m = mer(); val s = if (m.has("status")) m.i("status") else 0
    return m.deepCopy().put("status" to s, "applied" to (s > 0), "approved" to (s == 2), "deposit" to depositInfo(),
        "audit_text" to when (s) {
            0 -> t("尚未申请", "تېخى ئىلتىماس قىلىنمىدى"); 1 -> t("资料审核中，请耐心等待", "تەكشۈرۈلۈۋاتىدۇ، سەۋر قىلىڭ")
            2 -> t("审核通过", "تەستىقلاندى"); else -> t("审核未通过", "تەستىقلانمىدى")
        })
}

fun account() = Routes.run {
    pub("auth/login") {
        login(st.users.find { it.s("mobile") == p("mobile").trim() && it.s("password") == p("password") } ?: fail(t("手机号或密码错误", "يانفون نومۇرى ياكى پارول خاتا")))
    }
    pub("auth/register") {
        val m = p("mobile").trim()
        if (!m.matches(Regex("1\\d{10}"))) fail(t("请输入正确的手机号", "توغرا يانفون نومۇرى كىرگۈزۈڭ"))
        if (p("password").length < 6) fail(t("密码至少 6 位", "پارول كەم دېگەندە 6 خانە"))
        if (st.users.any { it.s("mobile") == m }) fail(t("该手机号已注册", "بۇ نومۇر تىزىملىتىلغان"))
        login(jo("id" to st.id(), "mobile" to m, "password" to p("password"), "nickname" to "用户${m.takeLast(4)}", "avatar" to "u0",
            "points" to 0, "balance" to 0, "time" to now(), "invite_code" to "ARZ${m.takeLast(4)}").also { st.users.add(it) })
    }
    on("user/profile") { profile(u) }
    on("user/update") {
        listOf("nickname", "bio", "avatar").forEach { k -> if (body.has(k) || k in q) u.addProperty(k, p(k)) }
        if (p("gender").isNotEmpty()) u.addProperty("gender", pi("gender"))
        profile(u)
    }
    on("user/password") { changePwd(p("old_password"), p("new_password")); jo("ok" to true) }
    on("user/notificationSetting") {
        val n = u.obj("notify")
        if (method == "POST") {
            NOTIFY.forEach { k -> if (p("${k}_on").isNotEmpty()) n.addProperty("${k}_on", pi("${k}_on")) }
            if (p("type") in NOTIFY) n.addProperty("${p("type")}_on", pi("on").takeIf { p("on").isNotEmpty() } ?: pi("enabled"))
        }
        NOTIFY.forEach { k -> if (!n.has("${k}_on") || k == "order") n.addProperty("${k}_on", 1) }
        n.deepCopy()
    }
    on("favorite/list") { page(u.arr("favorites").objs().sortedByDescending { it.l("time") }.mapNotNull { favRow(it) }, 50) }
    on("favorite/check") { favored(pi("goods_id").takeIf { it > 0 } ?: pi("itemId")) }
    on("favorite/toggle") {
        val gid = good(pi("goods_id").takeIf { it > 0 } ?: pi("itemId")).i("id"); val f = u.arr("favorites")
        val old = f.objs().find { it.i("goods_id") == gid }
        if (old != null) f.remove(old) else f.add(jo("id" to st.id(), "goods_id" to gid, "time" to now()))
        favored(gid)
    }
    on("favorite/remove") {
        val gid = pi("goods_id").takeIf { it > 0 } ?: pi("itemId"); val ids = ids("fav_id", "ids", "id")
        u.add("favorites", ja(u.arr("favorites").objs().filter { it.i("goods_id") != gid && it.i("id") !in ids }))
        favored(gid)
    }
    on("goods/visit") { visit(u, good(pi("goods_id").takeIf { it > 0 } ?: pi("id")).i("id")); jo("count" to u.arr("visits").size()) }
    on("goods/visits") {
        page(u.arr("visits").objs().mapNotNull { v -> st.good(v.i("goods_id"))?.let { goodsRow(it).put("id" to v.i("id"), "visit_time" to v.l("time")) } })
    }
    on("goods/visit-clear") { u.add("visits", JsonArray()); jo("count" to 0) }
    on("shop/follow") {
        val sh = shopOf(); val id = sh.i("id"); val on = u.arr("follows").any { it.asInt == id }
        u.add("follows", ja(if (on) u.arr("follows").filter { it.asInt != id } else u.arr("follows") + tree(id)))
        jo("followed" to !on, "is_followed" to !on, "fans_count" to shopRow(sh).i("fans_count"))
    }
    on("message/list") { page(u.arr("messages").objs().filter { ofType(it) }.sortedByDescending { it.l("time") }.map { msgRow(it) }) }
    on("message/unreadCount") { unread("messages") }
    on("message/read") { markRead("messages") }
    on("notification/list") { page(u.arr("notifications").objs().filter { ofType(it) }.sortedByDescending { it.l("time") }.map { msgRow(it) }) }
    on("chat/sessions") {
        page(u.arr("sessions").objs().sortedByDescending { it.arr("msgs").objs().lastOrNull()?.l("time") ?: 0 }.map { s ->
            val m = s.arr("msgs").objs().lastOrNull() ?: JsonObject()
            shopRow(st.shop(s.i("merchant_id"))).put("unread" to s.i("unread"), "unread_count" to s.i("unread"), "last_time" to m.l("time"),
                "last_time_text" to date(m.l("time")), "last_msg" to when (m.i("msg_type")) {
                    2 -> t("[图片]", "[رەسىم]"); 3 -> t("[商品]", "[تاۋار]"); 4 -> t("[订单]", "[زاكاز]"); else -> m.s("content")
                })
        })
    }
    on("chat/history") {
        val sh = shopOf(); val s = session(sh.i("id")); s.addProperty("unread", 0)
        val list = s.arr("msgs").objs().filter { it.l("id") > (p("last_id").toLongOrNull() ?: 0) }.map { chatRow(it) }
        shopRow(sh).put("shop" to shopRow(sh), "list" to list, "objs" to list, "total" to list.size, "last_id" to (s.arr("msgs").objs().maxOfOrNull { it.l("id") } ?: 0))
    }
    on("chat/send") {
        val sh = shopOf(); val extra = body.get("extra")?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
        if (p("content").isBlank() && extra.isEmpty()) fail(t("消息不能为空", "ئۇچۇر بوش بولمىسۇن"))
        val m = jo("id" to st.id(), "sender" to 1, "msg_type" to (pi("msg_type").takeIf { it > 0 } ?: pi("type").takeIf { it > 0 } ?: 1),
            "content" to p("content"), "extra" to extra, "goods_id" to pi("goods_id"), "time" to now())
        session(sh.i("id")).arr("msgs").add(m); chatRow(m)
    }
    on("chat/unread") {
        val s = u.arr("sessions").objs().filter { it.i("unread") > 0 }.maxByOrNull { it.arr("msgs").objs().lastOrNull()?.l("time") ?: 0 }
        val sh = st.shop(s?.i("merchant_id") ?: 0)
        u.arr("sessions").objs().sumOf { it.i("unread") }.let { jo("count" to it, "unread" to it, "total" to it, "merchant_id" to sh.i("id"),
            "shop_name" to loc(sh, "name"), "content" to (s?.arr("msgs")?.objs()?.lastOrNull()?.s("content") ?: "")) }
    }
    on("activity/account") {
        val sg = u.obj("sign"); val last = sg.s("last")
        jo("points" to u.i("points"), "balance" to money(u.d("balance")), "last_sign_date" to last, "signed_today" to (last == today()),
            "continuous_days" to if (last == today() || last == today(1)) sg.i("days") else 0, "draw_cost" to st.cfg.i("draw_cost"))
    }
    on("activity/signIn") {
        val sg = u.obj("sign")
        if (sg.s("last") == today()) fail(t("今天已经签到过了", "بۈگۈن ئىمزا قويۇپ بولدىڭىز"))
        val days = if (sg.s("last") == today(1)) sg.i("days") + 1 else 1; val pts = st.cfg.i("sign_points") + minOf(days - 1, 5)
        sg.put("last" to today(), "days" to days); u.addProperty("points", u.i("points") + pts)
        jo("points" to u.i("points"), "reward_points" to pts, "continuous_days" to days, "last_sign_date" to today(),
            "reward_desc" to t("签到成功，获得 $pts 积分，已连续签到 $days 天", "ئىمزا قويۇلدى، $pts نومۇر قوشۇلدى، ئۇدا $days كۈن"))
    }
    on("activity/draw") {
        val cost = st.cfg.i("draw_cost"); val ps = site("prizes")
        if (u.i("points") < cost) fail(t("积分不足", "نومۇر يېتەرلىك ئەمەس"))
        var r = Random.nextInt(ps.sumOf { it.i("weight") }); val n = ps.indexOfFirst { r -= it.i("weight"); r < 0 }; val pz = ps[n]
        u.addProperty("points", u.i("points") - cost + pz.i("points"))
        if (pz.has("coupon_id")) u.arr("coupons").add(jo("id" to st.id(), "coupon_id" to pz.i("coupon_id"), "status" to 0, "time" to now()))
        val d = jo("id" to st.id(), "prize_sort" to n, "prize_name" to pz.s("name"), "prize_name_ug" to pz.s("name_ug"),
            "is_win" to (pz.has("points") || pz.has("coupon_id") || pz.has("goods_id")), "need_address" to pz.has("goods_id"), "claimed" to 0, "time" to now())
        d.addProperty("order_id", d.i("id")); u.arr("draws").add(d)
        drawRow(d).put("points" to u.i("points"), "cost" to cost)
    }
    on("activity/records") { u.arr("draws").objs().reversed().map { drawRow(it) }.let { jo("list" to it, "objs" to it, "total" to it.size) } }
    on("activity/claimPrize") {
        val d = u.arr("draws").objs().find { it.i("order_id") == pi("order_id") } ?: fail(t("中奖记录不存在", "تېپىلمىدى"))
        if (d.i("need_address") == 0) fail(t("该奖品无需收货地址", "بۇ مۇكاپاتقا ئادرېس كېرەك ئەمەس"))
        if (d.i("claimed") == 1) fail(t("奖品已领取", "مۇكاپات تاپشۇرۇۋېلىندى"))
        d.put("claimed" to 1, "address" to addrRow(address() ?: fail(t("请选择收货地址", "ئادرېس تاللاڭ")))); drawRow(d)
    }
    on("withdraw/info") {
        jo("balance" to money(u.d("balance")), "frozen_balance" to money(u.d("frozen_balance")), "min_amount" to st.cfg.d("min_withdraw"),
            "pending_count" to u.arr("withdraws").objs().count { it.i("status") == 0 })
    }
    on("withdraw/list") { page(u.arr("withdraws").objs().reversed().map { wRow(it) }) }
    on("withdraw/apply") {
        val a = pd("amount"); val min = st.cfg.d("min_withdraw")
        if (a < min) fail(t("最低提现金额为 ${money(min)} 元", "ئەڭ تۆۋەن ${money(min)} يۈەن"))
        if (a > u.d("balance")) fail(t("余额不足", "قالدۇق يېتەرلىك ئەمەس"))
        if (p("bank_account").isBlank()) fail(t("请填写收款账号", "ھېسابات نومۇرىنى تولدۇرۇڭ"))
        u.addProperty("balance", u.d("balance") - a); u.addProperty("frozen_balance", u.d("frozen_balance") + a)
        wRow(jo("id" to st.id(), "amount" to a, "bank_name" to p("bank_name").ifEmpty { "支付宝" }, "bank_account" to p("bank_account"),
            "bank_holder" to p("bank_holder"), "status" to 0, "time" to now()).also { u.arr("withdraws").add(it) })
    }
    on("distribution/info") {
        val team = u.arr("team").objs()
        jo("commission_available" to money(u.d("commission")), "commission_total" to money(u.d("commission_total")),
            "commission_withdrawn" to money(u.d("commission_total") - u.d("commission")), "commission_frozen" to money(0.0), "team_count" to team.size,
            "order_count" to team.sumOf { it.i("orders") }, "invite_code" to u.s("invite_code"), "min_withdraw" to st.cfg.d("dist_min_withdraw"))
    }
    on("distribution/withdraw") {
        val a = pd("amount"); val min = st.cfg.d("dist_min_withdraw")
        if (a < min) fail(t("最低提现金额为 ${money(min)} 元", "ئەڭ تۆۋەن ${money(min)} يۈەن"))
        if (a > u.d("commission") + 0.001) fail(t("可提现佣金不足", "پايدا يېتەرلىك ئەمەس"))
        u.addProperty("commission", u.d("commission") - a); u.addProperty("balance", u.d("balance") + a)
        jo("commission_available" to money(u.d("commission")), "balance" to money(u.d("balance")))
    }
    on("merchant/apply/info") { merInfo() }
    on("merchant/apply") {
        if (p("shop_name_zh").isBlank() && p("shop_name_ug").isBlank()) fail(t("请填写店铺名称", "دۇكان نامىنى تولدۇرۇڭ"))
        if (p("contact_mobile").isBlank()) fail(t("请填写联系电话", "تېلېفون نومۇرىنى تولدۇرۇڭ"))
        val old = mer()
        u.add("merchant", body.deepCopy().put("id" to st.id(), "status" to 1, "time" to now(), "category_ids" to old.arr("category_ids"),
            "deposit_status" to old.i("deposit_status"), "voucher" to old.s("voucher")))
        merInfo()
    }
    on("merchant/deposit/categories") {
        mer().add("category_ids", ja(ids("category_ids").ifEmpty { fail(t("请选择经营类目", "تۈر تاللاڭ")) })); depositInfo()
    }
}
