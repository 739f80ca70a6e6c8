// Part of the stand-in for the app's backend: public endpoints (catalogue, shop, site content, uploads); a token, when present, adds the user's flags.
package com.seldetix.stub

import com.google.gson.JsonObject

fun Req.sorted(gs: List<JsonObject>, score: Map<Int, Int>? = null): List<JsonObject> = when (p("sort")) {
    "sales" -> gs.sortedByDescending { it.i("sales") }
    "new" -> gs.sortedByDescending { it.l("time") }
    "price_asc" -> gs.sortedBy { it.d("price") }
    "price_desc" -> gs.sortedByDescending { it.d("price") }
    else -> when {
        score != null -> gs.sortedByDescending { score[it.i("id")] }
        pi("recommend") == 1 -> gs.sortedByDescending { it.i("recommend") * 1_000_000 + it.i("sales") }
        else -> gs
    }
}

/** Goods matching the keyword (word overlap), in order of the sort parameter. */
fun Req.search(gs: List<JsonObject>): List<JsonObject> {
    val kw = p("keyword").trim()
    if (kw.isEmpty()) return sorted(gs)
    val sc = gs.associate { it.i("id") to score(it, kw) }.filterValues { it > 0 }
    return sorted(gs.filter { it.i("id") in sc }, sc)
}

fun Req.visit(u: JsonObject, gid: Int) {
    u.add("visits", ja(listOf(jo("id" to st.id(), "goods_id" to gid, "time" to now())) + u.arr("visits").objs().filter { it.i("goods_id") != gid }))
}

fun Req.typeRows(name: String) = site(name).map {
    it.deepCopy().put("title" to loc(it, "title"), "subtitle" to loc(it, "subtitle"), "btn_text" to loc(it, "btn_text"))
}

fun Req.site(name: String) = st.site.arr(name).objs()

fun catalog() = Routes.run {
    pub("goods/home") {
        jo("banners" to typeRows("banners"), "categories" to st.cats.map { catRow(it) },
            "recommend" to st.goods.sortedByDescending { it.i("recommend") * 1_000_000 + it.i("sales") }.take(6).map { goodsRow(it) })
    }
    pub("goods/categories") { page(st.cats.map { catRow(it) }, 100) }
    pub("goods/list") {
        val cid = pi("category_id"); val mid = pi("merchant_id"); val scid = pi("shop_category_id")
        page(search(st.goods.filter {
            (cid == 0 || it.i("category_id") == cid || st.allCats().any { c -> c.i("id") == cid && c.arr("children").objs().any { ch -> ch.i("id") == it.i("category_id") } }) &&
                (mid == 0 || it.i("merchant_id") == mid) && (scid == 0 || it.i("shop_category_id") == scid)
        }).map { goodsRow(it) })
    }
    pub("goods/detail") {
        val g = good(pi("id").takeIf { it > 0 } ?: pi("goods_id"))
        val sh = st.shop(g.i("merchant_id")); val imgs = g.arr("images")
        val rv = st.reviews.objs().filter { it.i("goods_id") == g.i("id") }.sortedByDescending { it.l("time") }
        val fav = user?.arr("favorites")?.objs()?.any { it.i("goods_id") == g.i("id") } ?: false
        val cat = st.allCats().find { it.i("id") == g.i("category_id") } ?: JsonObject()
        goodsRow(g).put("skus" to g.arr("skus").objs().map { skuRow(g, it) }, "detail_images" to imgs,
            "content" to "<p>${loc(g, "subtitle")}</p>" + imgs.joinToString("") { "<img src=\"${it.asString}\"/>" },
            "detail_blocks" to listOf(jo("type" to "text", "value" to loc(g, "subtitle"))) + imgs.map { jo("type" to "image", "value" to it.asString) },
            "shop" to shopRow(sh), "mid" to sh.i("id"), "shop_score" to sh.d("score"), "shop_star" to Math.round(sh.d("score")).toInt(),
            "is_favorite" to fav, "favored" to fav, "review_count" to rv.size, "reviews" to rv.take(3).map { reviewRow(it) },
            "category_name" to loc(cat, "name"))
    }
    pub("shop/home") {
        val id = listOf("merchant_id", "shop_id", "id").map { pi(it) }.firstOrNull { it > 0 } ?: 0
        val sh = st.shop(id).takeIf { it.size() > 0 } ?: fail(t("店铺不存在", "دۇكان تېپىلمىدى"))
        val all = st.goods.filter { it.i("merchant_id") == id }
        val hot = all.sortedByDescending { it.i("sales") }.take(6).map { goodsRow(it) }
        val row = shopRow(sh).put("hot_goods" to hot)
        val cid = pi("category_id")
        jo("shop" to row, "hot_goods" to hot, "categories" to row.get("categories"),
            "goods" to page(search(all.filter { cid == 0 || it.i("shop_category_id") == cid }).map { goodsRow(it) }))
    }
    pub("splash/list") { typeRows(if (pi("type") == 2) "guide" else "splash").let { jo("objs" to it, "list" to it, "total" to it.size) } }
    pub("platformCategory/tree") { jo("list" to st.cats.map { catRow(it) }) }
    pub("appVersion/latest") {
        val v = st.site.obj("version")
        v.deepCopy().put("update_log" to loc(v, "update_log"), "download_url" to "${st.origin}/files/${v.s("file")}", "size" to 1_200_000)
    }
    pub("setting/page") {
        val k = p("key"); val pg = st.site.obj("pages").get(k) as? JsonObject ?: fail(t("页面不存在", "بەت تېپىلمىدى"))
        pg.deepCopy().put("key" to k, "title" to loc(pg, "title"), "content" to loc(pg, "content"))
    }
    pub("setting/items") { jo("list" to site(if (p("scene") == "mine") "mine" else "settings").map { it.deepCopy().put("title" to loc(it, "title")) }) }
    pub("site/config") { st.cfg.deepCopy().put("site_name" to loc(st.cfg, "site_name"), "copyright" to loc(st.cfg, "copyright")) }
    pub("lang") { st.site.obj("lang").get(p("code")) ?: JsonObject() }
    pub("upload/image") {
        val (ct, b) = filePart() ?: fail(t("没有收到图片", "رەسىم تاپشۇرۇۋېلىنمىدى"))
        val n = "up${st.id()}"; st.uploads[n] = ct to b
        jo("url" to st.img(n), "path" to st.img(n), "name" to n, "size" to b.size, "dir" to p("dir"))
    }
    pub("appLog/upload") { val id = st.id(); st.logs.add(body.deepCopy().put("id" to id, "time" to now())); jo("id" to id) }
    pub("review/list") {
        page(st.reviews.objs().filter { it.i("goods_id") == pi("goods_id") }.sortedByDescending { it.l("time") }.map { reviewRow(it) })
    }
    pub("coupon/list") { page(site("coupons").map { tplRow(it) }) }
    pub("payment/methods") { site("payments").map { it.deepCopy().put("name" to loc(it, "name")) } }
    pub("merchant/groups") { jo("list" to site("groups").map { it.deepCopy().put("group_id" to it.i("id"), "name" to loc(it, "name")) }) }
    pub("merchant/packages") {
        jo("list" to site("packages").map { it.deepCopy().put("package_id" to it.i("id"), "name" to loc(it, "name"), "desc" to loc(it, "desc")) })
    }
    pub("activity/prizes") {
        site("prizes").mapIndexed { n, it -> it.deepCopy().put("id" to n + 1, "sort" to n, "prize_sort" to n, "need_address" to it.has("goods_id")) }
    }
    pub("user/rank") {
        page(st.users.sortedByDescending { it.i("points") }.mapIndexed { n, u ->
            jo("rank" to n + 1, "id" to u.i("id"), "nickname" to u.s("nickname"), "avatar" to u.s("avatar"),
                "mobile" to mask(u.s("mobile")), "points" to u.i("points"))
        })
    }
}
