// Part of the stand-in for the app's backend: its state, seeded from stubs/data.
package com.seldetix.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File

class Line(val g: JsonObject, val sku: JsonObject, val num: Int, val cartId: Int = 0) {
    val amount get() = sku.d("price") * num
}

/** The whole state, seeded from the data folder; image names there become absolute URLs, "days_ago" becomes "time". */
class Store(private val dir: File, val origin: String) {
    val t0 = now()
    private fun load(n: String) = JsonParser.parseString(File(dir, "$n.json").readText()).asJsonObject.also { prep(it, "") }
    val site = load("site")
    private val cat = load("catalog")
    val cats = cat.arr("categories").objs()
    val shops = cat.arr("shops").objs()
    val goods = cat.arr("goods").objs()
    val reviews = cat.arr("reviews")
    val users = load("users").arr("users").objs().toMutableList()
    val cfg = site.obj("config")
    val tokens = HashMap<String, JsonObject>()
    val uploads = HashMap<String, Pair<String, ByteArray>>()
    val logs = JsonArray()
    private val pngs = HashMap<String, ByteArray>()
    private var seq = 1000
    fun id() = ++seq

    init {
        goods.forEach { g ->
            if (!g.has("skus")) g.add("skus", ja(listOf(jo("id" to g.i("id") * 100 + 1, "spec_zh" to "标准", "spec_ug" to "ئۆلچەملىك", "stock" to g.i("stock")))))
            g.arr("skus").objs().forEach { if (!it.has("price")) it.addProperty("price", g.s("price")) }
            if (g.has("seckill_hours")) g.add("seckill", jo("end_time" to t0 + g.l("seckill_hours") * 3600, "price" to g.s("price"), "origin_price" to g.s("origin_price")))
        }
        users.forEach { u ->
            u.add("orders", ja(u.arr("orders").objs().map { o ->
                val ls = o.arr("items").objs().mapNotNull { line(it.i("goods_id"), it.i("sku_id"), it.i("num")) }
                makeOrder(u, o.i("id"), ls, u.arr("addresses").objs().first { it.i("id") == o.i("address_id") }, o.i("status"), 0.0, 0, "", o.l("time"))
            }))
        }
    }

    fun img(n: String) = if (n.isEmpty() || "://" in n) n else "$origin/img/$n.png"
    fun image(n: String) = uploads[n] ?: ("image/png" to pngs.getOrPut(n) { png(PAL[Math.floorMod(n.hashCode(), PAL.size)]) })

    private fun prep(e: JsonElement, k: String) {
        if (e is JsonObject) e.entrySet().toList().forEach { (kk, v) ->
            when {
                kk == "days_ago" -> { e.addProperty("time", t0 - (v.asDouble * 86400).toLong()); e.remove(kk) }
                kk in IMG && v.isJsonPrimitive -> e.addProperty(kk, img(v.asString))
                else -> prep(v, kk)
            }
        } else if (e is JsonArray) {
            if (k in IMG) for (i in 0 until e.size()) { if (e[i].isJsonPrimitive) e.set(i, JsonPrimitive(img(e[i].asString))) }
            else e.forEach { prep(it, k) }
        }
    }

    fun good(id: Int) = goods.find { it.i("id") == id }
    fun shop(id: Int) = shops.find { it.i("id") == id } ?: JsonObject()
    fun user(id: Int) = users.find { it.i("id") == id }
    fun allCats() = cats + cats.flatMap { it.arr("children").objs() }
    fun stock(g: JsonObject) = g.arr("skus").objs().sumOf { it.i("stock") }
    fun line(gid: Int, skuId: Int, num: Int, cartId: Int = 0): Line? {
        val g = good(gid) ?: return null
        return g.arr("skus").objs().find { it.i("id") == skuId }?.let { Line(g, it, num, cartId) }
    }
    fun freight(shop: JsonObject, amount: Double) = if (shop.d("free_over") > 0 && amount >= shop.d("free_over")) 0.0 else shop.d("freight")
    fun tpl(id: Int) = site.arr("coupons").objs().find { it.i("id") == id } ?: JsonObject()
    fun couponEnd(uc: JsonObject) = uc.l("time") + tpl(uc.i("coupon_id")).l("days") * 86400
    fun couponStatus(uc: JsonObject) = if (uc.i("status") == 0 && couponEnd(uc) < now()) 2 else uc.i("status")
    fun couponOff(uc: JsonObject?, amount: Double): Double {
        val t = tpl(uc?.i("coupon_id") ?: return 0.0)
        if (couponStatus(uc) != 0 || amount < t.d("min_amount")) return 0.0
        val off = if (t.i("type") == 2) amount * (1 - t.d("value") / 10) else t.d("value")
        return Math.round(minOf(off, amount) * 100) / 100.0
    }

    fun makeOrder(u: JsonObject, id: Int, ls: List<Line>, addr: JsonObject, status: Int, off: Double, ucId: Int, remark: String, time: Long): JsonObject {
        val sh = shop(ls[0].g.i("merchant_id"))
        val amount = ls.sumOf { it.amount }; val fr = freight(sh, amount); val pay = maxOf(0.0, amount + fr - off)
        return jo("id" to id, "order_no" to "SD${date(time, "yyyyMMdd")}${id.toString().padStart(6, '0')}", "status" to status,
            "user_id" to u.i("id"), "merchant_id" to sh.i("id"), "shop_name" to sh.s("name_zh"), "shop_name_zh" to sh.s("name_zh"),
            "shop_name_ug" to sh.s("name_ug"), "shop_logo" to sh.s("logo"),
            "items" to ls.mapIndexed { n, l ->
                val c = l.g.arr("images").firstOrNull()?.asString ?: ""
                jo("id" to id * 100 + n + 1, "item_id" to id * 100 + n + 1, "order_id" to id, "goods_id" to l.g.i("id"), "sku_id" to l.sku.i("id"),
                    "num" to l.num, "buy_num" to l.num, "price" to l.sku.s("price"), "cover" to c, "image" to c,
                    "goods_name_zh" to l.g.s("name_zh"), "goods_name_ug" to l.g.s("name_ug"),
                    "spec_text_zh" to l.sku.s("spec_zh"), "spec_text_ug" to l.sku.s("spec_ug"), "reviewed" to 0)
            },
            "goods_amount" to money(amount), "freight" to money(fr), "coupon_amount" to money(off), "coupon_id" to ucId,
            "total_amount" to money(pay), "pay_amount" to money(pay), "payable_amount" to money(pay),
            "consignee" to addr.s("name"), "phone" to addr.s("mobile"), "region" to addr.s("region"),
            "address_detail" to "${addr.s("region")} ${addr.s("detail")}", "remark" to remark,
            "pay_method" to if (status in 1..3) "wechat" else "", "time" to time, "is_reviewed" to 0,
            "logistics_company" to if (status in 2..3) "顺丰速运" else "", "logistics_no" to if (status in 2..3) "SF${1300000000L + id}" else "")
    }

    companion object {
        val IMG = setOf("image", "images", "cover", "avatar", "logo", "shop_logo", "img")
        val PAL = intArrayOf(0xE57373, 0xF06292, 0xBA68C8, 0x7986CB, 0x4FC3F7, 0x4DB6AC, 0x81C784, 0xFFD54F, 0xFF8A65, 0xA1887F)
    }
}
