// Part of the stand-in for the app's backend: output rows, each with the names the app's different readers use (name/name_zh/name_ug, cover/image/images ...).
package com.seldetix.stub

import com.google.gson.JsonObject

fun mask(m: String) = if (m.length >= 7) m.replaceRange(3, 7, "****") else m

fun Req.good(id: Int) = st.good(id) ?: fail(t("商品不存在", "تاۋار تېپىلمىدى"))

fun Req.goodsRow(g: JsonObject): JsonObject {
    val sh = st.shop(g.i("merchant_id")); val c = g.arr("images").firstOrNull()?.asString ?: ""
    return g.deepCopy().apply { remove("skus") }.put("goods_id" to g.i("id"), "name" to loc(g, "name"),
        "goods_name_zh" to g.s("name_zh"), "goods_name_ug" to g.s("name_ug"), "subtitle" to loc(g, "subtitle"),
        "cover" to c, "image" to c, "goods_image" to c, "shop_price" to g.s("price"), "market_price" to g.s("origin_price"),
        "stock" to st.stock(g), "create_time" to g.l("time"), "shop_name" to sh.s("name_zh"), "shop_name_zh" to sh.s("name_zh"),
        "shop_name_ug" to sh.s("name_ug"), "merchant_name" to loc(sh, "name"), "shop_logo" to sh.s("logo"))
}

fun Req.skuRow(g: JsonObject, k: JsonObject) = jo("id" to k.i("id"), "sku_id" to k.i("id"), "goods_id" to g.i("id"),
    "spec_text" to loc(k, "spec"), "spec_1" to loc(k, "spec"), "spec_text_zh" to k.s("spec_zh"), "spec_text_ug" to k.s("spec_ug"),
    "price" to k.s("price"), "stock" to k.i("stock"), "image" to (g.arr("images").firstOrNull()?.asString ?: ""))

fun Req.catRow(c: JsonObject): JsonObject = c.deepCopy().put("name" to loc(c, "name"), "cat_id" to c.i("id"),
    "cat_name_zh" to c.s("name_zh"), "cat_name_ug" to c.s("name_ug"), "children" to c.arr("children").objs().map { catRow(it) })

fun Req.shopRow(sh: JsonObject) = jo("id" to sh.i("id"), "merchant_id" to sh.i("id"), "shop_id" to sh.i("id"),
    "name" to loc(sh, "name"), "shop_name" to sh.s("name_zh"), "shop_name_zh" to sh.s("name_zh"), "shop_name_ug" to sh.s("name_ug"),
    "shop_logo" to sh.s("logo"), "logo" to sh.s("logo"), "score_review" to sh.d("score"), "score" to sh.d("score"),
    "fans_count" to sh.i("fans") + st.users.count { u -> u.arr("follows").any { it.asInt == sh.i("id") } },
    "is_followed" to (user?.arr("follows")?.any { it.asInt == sh.i("id") } ?: false),
    "goods_count" to st.goods.count { it.i("merchant_id") == sh.i("id") }, "desc" to loc(sh, "desc"),
    "desc_zh" to sh.s("desc_zh"), "desc_ug" to sh.s("desc_ug"), "freight" to sh.s("freight"), "free_over" to sh.s("free_over"),
    "categories" to sh.arr("categories").objs().map { catRow(it) })

fun Req.lineRow(l: Line) = goodsRow(l.g).put("num" to l.num, "sku_id" to l.sku.i("id"), "price" to l.sku.s("price"),
    "spec_text" to loc(l.sku, "spec"), "spec_text_zh" to l.sku.s("spec_zh"), "spec_text_ug" to l.sku.s("spec_ug"),
    "stock" to l.sku.i("stock"), "amount" to money(l.amount))

fun Req.cartRow(c: JsonObject) = st.line(c.i("goods_id"), c.i("sku_id"), c.i("num"))?.let { l ->
    lineRow(l).put("id" to c.i("id"), "cart_id" to c.i("id"), "selected" to c.i("selected"), "invalid" to if (l.sku.i("stock") <= 0) 1 else 0)
}

fun Req.orderRow(o: JsonObject): JsonObject = o.deepCopy().apply {
    put("status_text" to listOf(t("待付款", "تۆلەنمىگەن"), t("待发货", "يوللىنىدۇ"), t("待收货", "يولدا"), t("已完成", "تاماملاندى"), t("已关闭", "تاقالدى"))[o.i("status")],
        "created_at" to date(o.l("time")), "create_time" to o.l("time"), "item_count" to o.arr("items").objs().sumOf { it.i("num") })
    arr("items").objs().forEach {
        val n = loc(it, "goods_name"); val sp = loc(it, "spec_text")
        it.put("goods_name" to n, "spu_title" to n, "spec_text" to sp, "sku_title" to sp)
    }
}

fun Req.addrRow(a: JsonObject) = a.deepCopy().apply { remove("default") }.put("is_default" to a.i("default"),
    "consignee" to a.s("name"), "phone" to a.s("mobile"), "region_text" to loc(a, "region").ifEmpty { a.s("region") },
    "full_address" to "${loc(a, "region").ifEmpty { a.s("region") }} ${a.s("detail")}")

fun Req.tplRow(t: JsonObject) = t.deepCopy().put("name" to loc(t, "name"), "coupon_id" to t.i("id"),
    "received" to if (user?.arr("coupons")?.objs()?.any { it.i("coupon_id") == t.i("id") } == true) 1 else 0)

fun Req.couponRow(uc: JsonObject) = tplRow(st.tpl(uc.i("coupon_id"))).put("id" to uc.i("id"), "status" to st.couponStatus(uc),
    "start_time" to uc.l("time"), "end_time" to st.couponEnd(uc))

/** A message or a notification. */
fun Req.msgRow(m: JsonObject) = m.deepCopy().put("title" to loc(m, "title"), "content" to loc(m, "content"),
    "created_at" to m.l("time"), "create_time" to m.l("time"), "time_text" to date(m.l("time")),
    "target_id" to (m.s("link").substringAfter("id=", "").substringBefore("&").toLongOrNull() ?: 0))

fun Req.chatRow(m: JsonObject) = m.deepCopy().put("type" to m.i("msg_type"), "from" to if (m.i("sender") == 1) "user" else "shop",
    "created_at" to m.l("time"), "timestamp" to m.l("time") * 1000, "time_text" to date(m.l("time")))

fun Req.reviewRow(rv: JsonObject): JsonObject {
    val ru = st.user(rv.i("user_id")) ?: JsonObject(); val g = st.good(rv.i("goods_id"))
    return rv.deepCopy().put("score" to rv.i("rating"), "nickname" to ru.s("nickname"), "avatar" to ru.s("avatar"),
        "created_at" to date(rv.l("time"), "yyyy-MM-dd"), "create_time" to rv.l("time"), "images" to rv.arr("images"),
        "goods" to g?.let { goodsRow(it) }, "goods_name" to (g?.let { loc(it, "name") } ?: ""), "cover" to (g?.let { goodsRow(it).s("cover") } ?: ""), "goods_image" to (g?.let { goodsRow(it).s("cover") } ?: ""))
}

fun Req.profile(u: JsonObject) = jo("id" to u.i("id"), "mobile" to u.s("mobile"), "nickname" to u.s("nickname"), "avatar" to u.s("avatar"),
    "bio" to u.s("bio"), "gender" to u.i("gender"), "balance" to money(u.d("balance")), "frozen_balance" to money(u.d("frozen_balance")),
    "points" to u.i("points"), "commission_available" to money(u.d("commission")),
    "coupon_count" to u.arr("coupons").objs().count { st.couponStatus(it) == 0 },
    "favorite_count" to u.arr("favorites").size(), "follow_count" to u.arr("follows").size(), "visit_count" to u.arr("visits").size(),
    "order_counts" to (0..4).associate { s -> "$s" to u.arr("orders").objs().count { it.i("status") == s } },
    "is_merchant" to if (u.obj("merchant").i("status") == 1) 1 else 0, "invite_code" to u.s("invite_code"),
    "created_at" to date(u.l("time"), "yyyy-MM-dd"))
