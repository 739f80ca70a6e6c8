// Part of the stand-in for the app's backend: cart, checkout, orders, refunds, reviews, addresses, coupons (all for the token's user).
package com.seldetix.stub

import com.google.gson.JsonObject

fun Req.cart() = u.arr("cart")

fun Req.cartData(): JsonObject {
    val rows = cart().objs().mapNotNull { cartRow(it) }; val sel = rows.filter { it.i("selected") == 1 }
    return jo("objs" to rows, "list" to rows, "count" to rows.sumOf { it.i("num") }, "selected_count" to sel.sumOf { it.i("num") },
        "shops" to rows.groupBy { it.i("merchant_id") }.map { (m, rs) -> shopRow(st.shop(m)).put("items" to rs, "list" to rs) },
        "total_amount" to money(sel.sumOf { it.d("price") * it.i("num") }), "all_selected" to (rows.isNotEmpty() && sel.size == rows.size))
}

fun Req.cartPick() = ids("id", "ids", "cart_ids").let { ids ->
    cart().objs().filter { if (ids.isNotEmpty()) it.i("id") in ids else pi("merchant_id") == 0 || st.good(it.i("goods_id"))?.i("merchant_id") == pi("merchant_id") }
}

fun Req.noStock(): Nothing = fail(t("库存不足", "ئامباردا يېتەرلىك ئەمەس"))

/** The requested quantity, refused below 1. */
fun Req.num(): Int = pi("num").takeIf { it >= 1 } ?: fail(t("数量至少为 1", "سانى كەم دېگەندە 1"))

/** The goods_id, sku_id, num of cart/add and buy-now: one of that goods' SKUs and at least 1, else refused. */
fun Req.picked(): Line {
    val g = good(pi("goods_id")); val n = num()
    return st.line(g.i("id"), pi("sku_id"), n) ?: fail(t("请选择商品规格", "تاۋار ئۆلچىمىنى تاللاڭ"))
}

/** Buy-now goods (goods_id, sku_id, num) or the chosen cart rows (cart_ids, else the selected ones). */
fun Req.lines(): List<Line> {
    if (pi("goods_id") > 0) return listOf(picked())
    val ids = ids("cart_ids", "cart_id")
    return cart().objs().filter { if (ids.isEmpty()) it.i("selected") == 1 else it.i("id") in ids }
        .mapNotNull { st.line(it.i("goods_id"), it.i("sku_id"), it.i("num"), it.i("id")) }
        .ifEmpty { fail(t("请选择要结算的商品", "تاۋار تاللاڭ")) }
}

fun Req.address(): JsonObject? {
    val a = u.arr("addresses").objs(); val id = pi("address_id")
    return if (id > 0) a.find { it.i("id") == id } else a.find { it.i("default") == 1 } ?: a.firstOrNull()
}

fun Req.userCoupon(): JsonObject? {
    val cid = pi("coupon_id"); val cs = u.arr("coupons").objs()
    return if (cid <= 0) null else cs.find { it.i("id") == cid } ?: cs.find { it.i("coupon_id") == cid && st.couponStatus(it) == 0 }
}

/** Totals of an order preview: goods, freight per shop, coupon, address. */
fun Req.settle(ls: List<Line>): JsonObject {
    val groups = ls.groupBy { it.g.i("merchant_id") }; val amount = ls.sumOf { it.amount }
    val fr = groups.entries.sumOf { (m, g) -> st.freight(st.shop(m), g.sumOf { it.amount }) }
    val uc = userCoupon(); val off = st.couponOff(uc, amount)
    if (pi("coupon_id") > 0 && off <= 0) fail(t("优惠券不可用", "ئېتىبار بېلىتىنى ئىشلەتكىلى بولمايدۇ"))
    val pay = money(maxOf(0.0, amount + fr - off)); val addr = address()
    return jo("items" to ls.map { lineRow(it).put("cart_id" to it.cartId) },
        "shops" to groups.map { (m, g) ->
            shopRow(st.shop(m)).put("items" to g.map { lineRow(it) }, "goods_amount" to money(g.sumOf { it.amount }),
                "freight" to money(st.freight(st.shop(m), g.sumOf { it.amount })))
        },
        "goods_amount" to money(amount), "freight" to money(fr), "coupon_amount" to money(off), "discount_amount" to money(off),
        "coupon_id" to (uc?.takeIf { off > 0 }?.i("id") ?: 0), "total_amount" to pay, "payable_amount" to pay, "pay_amount" to pay,
        "total_num" to ls.sumOf { it.num }, "address" to addr?.let { addrRow(it) }, "address_id" to (addr?.i("id") ?: 0),
        "coupons" to u.arr("coupons").objs().filter { st.couponStatus(it) == 0 }.map { couponRow(it).put("usable" to (st.couponOff(it, amount) > 0)) })
}

fun Req.order(): JsonObject {
    val id = listOf("order_id", "id", "orderId").map { pi(it) }.firstOrNull { it > 0 } ?: 0
    return u.arr("orders").objs().find { it.i("id") == id } ?: fail(t("订单不存在", "زاكاز تېپىلمىدى"))
}

fun Req.orders() = u.arr("orders").objs().sortedByDescending { it.l("time") }

fun Req.moveStock(o: JsonObject, sign: Int) = o.arr("items").objs().forEach { it ->
    val l = st.line(it.i("goods_id"), it.i("sku_id"), it.i("num")) ?: return@forEach
    l.sku.addProperty("stock", l.sku.i("stock") + sign * l.num); l.g.addProperty("sales", l.g.i("sales") - sign * l.num)
}

fun Req.addrs() = u.arr("addresses")

fun Req.setDefault(id: Int) = addrs().objs().forEach { it.addProperty("default", if (it.i("id") == id) 1 else 0) }

fun Req.addrOf() = (pi("id").takeIf { it > 0 } ?: pi("address_id")).let { id -> addrs().objs().find { it.i("id") == id } }
    ?: fail(t("地址不存在", "ئادرېس تېپىلمىدى"))

fun Req.setAddr(a: JsonObject): JsonObject {
    listOf("name", "mobile", "region", "region_ug", "detail").forEach { k -> if (p(k).isNotEmpty()) a.addProperty(k, p(k)) }
    val d = p("default").ifEmpty { p("is_default") }
    if (d.isNotEmpty() && pi("default") + pi("is_default") > 0 || addrs().objs().none { it.i("default") == 1 }) setDefault(a.i("id"))
    return addrRow(a)
}

fun trade() = Routes.run {
    on("cart/list") { cartData() }
    on("cart/count") { jo("count" to cart().objs().sumOf { it.i("num") }) }
    on("cart/add") {
        val l = picked()
        val row = cart().objs().find { it.i("goods_id") == l.g.i("id") && it.i("sku_id") == l.sku.i("id") }
        val num = l.num + (row?.i("num") ?: 0)
        if (num > l.sku.i("stock")) noStock()
        val r = row?.put("num" to num, "selected" to 1) ?: jo("id" to st.id(), "goods_id" to l.g.i("id"), "sku_id" to l.sku.i("id"), "num" to num, "selected" to 1).also { cart().add(it) }
        jo("id" to r.i("id"), "cart_id" to r.i("id"), "count" to cart().objs().sumOf { it.i("num") })
    }
    on("cart/select") {
        val sel = if (p("selected").isEmpty()) 1 else pi("selected")
        cartPick().forEach { it.addProperty("selected", sel) }; cartData()
    }
    on("cart/update") {
        val row = cartPick().takeIf { ids("id", "ids", "cart_ids").isNotEmpty() }?.firstOrNull() ?: fail(t("购物车中没有该商品", "سېۋەتتە يوق"))
        if (p("num").isNotEmpty()) {
            val l = st.line(row.i("goods_id"), row.i("sku_id"), 1)!!
            val n = num(); if (n > l.sku.i("stock")) noStock()
            row.addProperty("num", n)
        }
        if (p("selected").isNotEmpty()) row.addProperty("selected", pi("selected"))
        cartData()
    }
    on("cart/remove") {
        val gone = cartPick().takeIf { ids("id", "ids", "cart_ids").isNotEmpty() } ?: fail(t("请选择商品", "تاۋار تاللاڭ"))
        gone.forEach { cart().remove(it) }; cartData()
    }
    on("order/preview") { settle(lines()) }
    on("order/create") {
        val ls = lines(); val s = settle(ls)
        val addr = address() ?: fail(t("请选择收货地址", "ئادرېس تاللاڭ"))
        ls.groupBy { it.sku }.forEach { (k, g) -> if (g.sumOf { it.num } > k.i("stock")) noStock() }
        val uc = userCoupon()?.takeIf { s.i("coupon_id") > 0 }; var off = s.d("coupon_amount")
        val made = ls.groupBy { it.g.i("merchant_id") }.values.map { g ->
            val o = st.makeOrder(u, st.id(), g, addr, 0, minOf(off, g.sumOf { it.amount }), uc?.i("id") ?: 0, p("remark"), now())
            off = 0.0; moveStock(o, -1); o
        }
        uc?.addProperty("status", 1)
        ls.filter { it.cartId > 0 }.forEach { l -> cart().objs().find { it.i("id") == l.cartId }?.let { cart().remove(it) } }
        u.add("orders", ja(made + u.arr("orders").objs()))
        val pay = money(made.sumOf { it.d("pay_amount") })
        jo("order_ids" to made.map { it.i("id") }, "order_id" to made[0].i("id"), "order_nos" to made.map { it.s("order_no") },
            "payable_amount" to pay, "pay_amount" to pay, "total_amount" to pay, "orders" to made.map { orderRow(it) })
    }
    on("order/list") {
        page(orders().filter { p("status").isEmpty() || it.i("status") == pi("status") }.map { orderRow(it) }, 10)
    }
    on("order/detail") {
        val o = orderRow(order())
        jo("order" to o, "items" to o.get("items"), "shop" to shopRow(st.shop(o.i("merchant_id"))),
            "address" to jo("name" to o.s("consignee"), "mobile" to o.s("phone"), "detail" to o.s("address_detail")),
            "refund" to u.arr("refunds").objs().find { it.i("order_id") == o.i("id") })
    }
    on("order/cancel") {
        val o = order()
        if (o.i("status") != 0) fail(t("当前订单不能取消", "بۇ زاكازنى ئەمەلدىن قالدۇرغىلى بولمايدۇ"))
        o.addProperty("status", 4); moveStock(o, 1)
        u.arr("coupons").objs().find { it.i("id") == o.i("coupon_id") }?.addProperty("status", 0)
        orderRow(o)
    }
    on("order/confirm") {
        val o = order()
        if (o.i("status") != 2) fail(t("订单未发货，不能确认收货", "زاكاز تېخى يوللانمىدى"))
        o.addProperty("status", 3); orderRow(o)
    }
    on("refund/apply") {
        val o = order()
        if (o.i("status") !in 1..3 || o.i("refund_status") > 0) fail(t("该订单不能申请退款", "بۇ زاكازغا پۇل قايتۇرۇش ئىلتىماسى قىلغىلى بولمايدۇ"))
        val amount = pd("amount").takeIf { it > 0 } ?: pd("refund_amount").takeIf { it > 0 } ?: o.d("pay_amount")
        if (amount > o.d("pay_amount") + 0.001) fail(t("退款金额不能超过实付金额", "قايتۇرىدىغان پۇل تۆلىگەن پۇلدىن ئېشىپ كەتمىسۇن"))
        if (p("reason").isEmpty()) fail(t("请选择退款原因", "سەۋەبىنى تاللاڭ"))
        o.put("status" to 4, "refund_status" to 1)
        val rf = jo("id" to st.id(), "order_id" to o.i("id"), "order_no" to o.s("order_no"), "reason" to p("reason"), "amount" to money(amount),
            "remark" to p("remark").ifEmpty { p("desc") }, "images" to body.get("images"), "status" to 1, "time" to now())
        u.arr("refunds").add(rf); rf
    }
    on("review/create") {
        val iid = listOf("item_id", "order_item_id").map { pi(it) }.firstOrNull { it > 0 } ?: if (pi("order_id") == 0) pi("id") else 0
        val o = if (iid > 0) u.arr("orders").objs().find { it.i("id") == iid / 100 } ?: order() else order()
        val item = o.arr("items").objs().find { it.i("id") == iid || iid == 0 && it.i("goods_id") == pi("goods_id") } ?: o.arr("items").objs().first()
        if (o.i("status") != 3) fail(t("订单完成后才能评价", "زاكاز تاماملانغاندىن كېيىن باھالاڭ"))
        if (item.i("reviewed") == 1) fail(t("已评价过了", "باھالاپ بولدىڭىز"))
        val content = listOf("content", "content_zh", "content_ug").map { p(it) }.firstOrNull { it.isNotBlank() } ?: ""
        val rv = jo("id" to st.id(), "goods_id" to item.i("goods_id"), "user_id" to u.i("id"), "order_id" to o.i("id"), "item_id" to item.i("id"),
            "rating" to ((pi("rating").takeIf { it > 0 } ?: pi("score").takeIf { it > 0 } ?: 5).coerceIn(1, 5)), "content" to content,
            "spec_text" to item.s("spec_text_zh"), "images" to body.get("images"), "time" to now())
        st.reviews.add(rv); item.addProperty("reviewed", 1)
        if (o.arr("items").objs().all { it.i("reviewed") == 1 }) o.addProperty("is_reviewed", 1)
        reviewRow(rv)
    }
    on("review/mine") {
        val rs = st.reviews.objs().filter { it.i("user_id") == u.i("id") }.sortedByDescending { it.l("time") }.map { reviewRow(it) }
        jo("objs" to rs, "list" to rs, "total" to rs.size)
    }
    on("address/list") { page(addrs().objs().map { addrRow(it) }, 50) }
    on("address/create") {
        if (p("name").isBlank() || p("mobile").isBlank() || p("detail").isBlank()) fail(t("请填写完整的收货信息", "ئۇچۇرنى تولۇق تولدۇرۇڭ"))
        val a = jo("id" to st.id(), "default" to 0).also { addrs().add(it) }; setAddr(a)
    }
    on("address/update") { setAddr(addrOf()) }
    on("address/delete") {
        val a = addrOf(); addrs().remove(a)
        if (a.i("default") == 1) addrs().objs().firstOrNull()?.addProperty("default", 1)
        jo("id" to a.i("id"))
    }
    on("address/default") { val a = addrOf(); setDefault(a.i("id")); addrRow(a) }
    on("coupon/mine") {
        val rs = u.arr("coupons").objs().filter { p("status").isEmpty() || st.couponStatus(it) == pi("status") }.map { couponRow(it) }
        jo("total" to rs.size, "list" to rs, "objs" to rs)
    }
    on("coupon/receive") {
        val tp = st.tpl(pi("coupon_id").takeIf { it > 0 } ?: pi("id")).takeIf { it.size() > 0 } ?: fail(t("优惠券不存在", "ئېتىبار بېلىتى تېپىلمىدى"))
        if (u.arr("coupons").objs().any { it.i("coupon_id") == tp.i("id") && st.couponStatus(it) == 0 }) fail(t("已领取过该券", "تاپشۇرۇۋالدىڭىز"))
        couponRow(jo("id" to st.id(), "coupon_id" to tp.i("id"), "status" to 0, "time" to now()).also { u.arr("coupons").add(it) })
    }
}
