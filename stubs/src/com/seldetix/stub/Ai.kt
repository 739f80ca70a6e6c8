// Part of the stand-in for the app's backend: stand-ins for the AI services (image recognition, AI chat, quiz and recommend).
package com.seldetix.stub

import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO

// No model is called. An image is recognised as the goods whose own picture is closest to it in mean colour;
// otherwise answers are goods of the catalogue whose names share words with the request, else the best sellers.

private const val STOP = "的了我想要买个一是有吗呢吧啊你请给帮什么哪些推荐看找"
private val WORD = Regex("\\p{IsHan}+|[\\p{L}\\p{N}&&[^\\p{IsHan}]]+")
private val BUY = listOf("买", "推荐", "想要", "挑", "buy", "recommend", "ئال", "تەۋسىيە")
private val ACTS = listOf(arrayOf("订单", "زاكاز", "order_list?status=", "📦"), arrayOf("优惠券", "ئېتىبار", "coupon?mode=mine", "🎫"),
    arrayOf("地址", "ئادرېس", "address?pick=0", "📍"), arrayOf("收藏", "ساقلانغان", "favorite", "♡"))
private val QUIZ = mapOf("shoes" to "鞋 ئاياغ", "clothes" to "衣 装 衫 كىيىم", "phone" to "手机 يانفون", "bag" to "包 سومكا")

/** Words of a text: latin/Uyghur words, and single Han characters (less stop words) plus Han bigrams. */
fun tokens(s: String) = WORD.findAll(s.lowercase()).flatMap { m ->
    val w = m.value
    if (Character.UnicodeScript.of(w[0].code) == Character.UnicodeScript.HAN) w.filter { it !in STOP }.map { "$it" } + w.windowed(2)
    else listOf(w).filter { it.length >= 2 }
}.distinct().toList()

fun Req.score(g: JsonObject, text: String): Int {
    val cats = st.allCats().filter { c -> c.i("id") == g.i("category_id") || c.arr("children").objs().any { it.i("id") == g.i("category_id") } }
    val hay = (listOf("name_zh", "name_ug", "subtitle_zh", "subtitle_ug").map { g.s(it) } + cats.flatMap { listOf(it.s("name_zh"), it.s("name_ug")) })
        .joinToString(" ").lowercase()
    return tokens(text).sumOf { if (it in hay) minOf(it.length, 2) else 0 }
}

/** Goods matching the text (true), or the best sellers when none does (false). */
fun Req.match(text: String, n: Int): Pair<List<JsonObject>, Boolean> {
    val sc = st.goods.associateWith { score(it, text) }.filterValues { it > 0 }
    return if (sc.isNotEmpty()) sc.entries.sortedByDescending { it.value * 1_000_000 + it.key.i("sales") }.map { it.key }.take(n) to true
    else st.goods.sortedByDescending { it.i("sales") }.take(n) to false
}

/** Mean red, green and blue of a PNG or JPEG; null when ImageIO can't read the bytes. */
fun meanRgb(b: ByteArray): List<Double>? {
    val im = runCatching { ImageIO.read(ByteArrayInputStream(b)) }.getOrNull() ?: return null
    val px = im.getRGB(0, 0, im.width, im.height, null, 0, im.width)
    return listOf(16, 8, 0).map { s -> px.sumOf { (it shr s and 255).toDouble() } / px.size }
}

/** Mean colour of the image sent: the upload behind image_url, or image_base64; null when none is sent. */
fun Req.sentRgb(): List<Double>? {
    val url = p("image_url"); val b64 = p("image_base64")
    if (url.isEmpty() && b64.isEmpty()) return null
    val b = if (url.isNotEmpty()) st.uploads[url.substringAfter("${st.origin}/img/").substringBeforeLast('.')]?.second
    else runCatching { Base64.getMimeDecoder().decode(b64.substringAfter(',')) }.getOrNull()
    return b?.let { meanRgb(it) } ?: fail(t("无法读取图片", "رەسىمنى ئوقۇغىلى بولمىدى"))
}

/** Distance of a goods' closest picture (drawn by Store.image) to a colour. */
fun Req.far(g: JsonObject, rgb: List<Double>) = g.arr("images").minOfOrNull { img ->
    meanRgb(st.image(img.asString.substringAfterLast('/').substringBeforeLast('.')).second)!!.zip(rgb).sumOf { (a, b) -> (a - b) * (a - b) }
} ?: Double.MAX_VALUE

fun Req.aiProduct(g: JsonObject) = goodsRow(g).let {
    it.put("price" to g.d("price"), "origin_price" to g.d("origin_price"), "price_text" to g.s("price"), "img" to it.s("cover"),
        "link" to "goods_detail?id=${g.i("id")}", "desc" to loc(g, "subtitle"))
}

fun Req.priceEdges(): List<Int> {
    val ps = st.goods.map { it.d("price") }.sorted()
    return listOf(ps.size / 3, ps.size * 2 / 3).map { ((ps[it] / 10).toInt() + 1) * 10 }
}

fun budgets(ug: Boolean, e: List<Int>) = if (ug) listOf("${e[0]} يۈەندىن تۆۋەن", "${e[0]}-${e[1]} يۈەن", "${e[1]} يۈەندىن يۇقىرى")
else listOf("${e[0]}元以下", "${e[0]}-${e[1]}元", "${e[1]}元以上")

fun sorts(ug: Boolean) = if (ug) listOf("ئالقىشلىق", "ئەرزان", "يېڭى") else listOf("销量高", "价格低", "新品")

fun Req.reply(text: String, gs: List<JsonObject>, hit: Boolean): JsonObject {
    val names = gs.joinToString(t("、", "، ")) { loc(it, "name") }
    val c = if (hit) t("为你找到这些相关商品：$names", "مۇناسىۋەتلىك تاۋارلار: $names")
    else t("没有找到与“$text”相关的商品，看看热销好物：$names", "«$text» غا مۇناسىۋەتلىك تاۋار تېپىلمىدى، ئالقىشلىق تاۋارلار: $names")
    return jo("type" to "recommend", "content" to c, "message" to c, "reply" to c, "products" to gs.map { aiProduct(it) },
        "keyword" to if (hit) text else "", "fallback" to !hit)
}

fun ai() = Routes.run {
    pub("aiAssist/vision") {
        val limit = pi("limit").takeIf { it > 0 } ?: 20; val text = "${p("prompt")} ${p("keyword")}"
        val rgb = sentRgb() ?: return@pub match(text, limit).let { (gs, hit) -> reply(p("prompt"), gs, hit) }
        val d = st.goods.associateWith { far(it, rgb) }
        val gs = st.goods.sortedWith(compareBy<JsonObject>({ d[it] }, { -score(it, text) }, { -it.i("sales") }))
        reply(loc(gs[0], "name"), gs.take(limit), true)
    }
    pub("aiAssist/chat") {
        val text = listOf("message", "content", "prompt", "question", "text").map { p(it) }.firstOrNull { it.isNotBlank() } ?: fail(t("请输入问题", "سوئال كىرگۈزۈڭ"))
        val acts = ACTS.filter { text.contains(it[0]) || text.contains(it[1]) }
        if (acts.isNotEmpty()) return@pub jo("type" to "action", "content" to t("你可以直接打开：", "بىۋاسىتە ئېچىڭ:"),
            "actions" to acts.map { (zh, ug, r, ic) -> jo("route" to r, "icon" to ic, "title" to t(zh, ug), "desc" to "") })
        val (gs, hit) = match(text, 4); reply(text, gs, hit)
    }
    pub("ai/quick") {
        val pr = p("prompt")
        if (BUY.none { pr.lowercase().contains(it) }) { val (gs, hit) = match(pr, 3); return@pub reply(pr, gs, hit).put("type" to "text") }
        jo("type" to "quiz", "title" to t("帮你挑选好物", "تاۋار تاللاشقا ياردەم"), "intro" to t("回答几个问题，马上为你推荐", "بىر قانچە سوئالغا جاۋاب بېرىڭ"),
            "questions" to listOf(
                jo("key" to "category", "text" to t("想看哪一类？", "قايسى تۈرنى كۆرىسىز؟"), "options" to st.cats.map { loc(it, "name") }),
                jo("key" to "budget", "text" to t("预算大概多少？", "بۇجېت قانچىلىك؟"), "options" to budgets(lang == "ug", priceEdges())),
                jo("key" to "sort", "text" to t("更看重什么？", "نېمىگە ئەھمىيەت بېرىسىز؟"), "options" to sorts(lang == "ug"))))
    }
    pub("ai/recommend") {
        val a = body.obj("answers"); val e = priceEdges()
        var gs = st.goods.toList()
        val cat = st.cats.find { a.s("category") in listOf(it.s("name_zh"), it.s("name_ug")) }
        if (cat != null) gs = gs.filter { g -> cat.arr("children").objs().any { it.i("id") == g.i("category_id") } }
        else QUIZ[p("quiz_id")]?.let { w -> gs.filter { score(it, w) > 0 }.ifEmpty { null }?.let { gs = it } }
        val bi = maxOf(budgets(false, e).indexOf(a.s("budget")), budgets(true, e).indexOf(a.s("budget")))
        if (bi >= 0) gs = gs.filter { val pr = it.d("price"); if (bi == 0) pr < e[0] else if (bi == 1) pr >= e[0] && pr <= e[1] else pr > e[1] }
        gs = when (maxOf(sorts(false).indexOf(a.s("sort")), sorts(true).indexOf(a.s("sort")))) {
            1 -> gs.sortedBy { it.d("price") }; 2 -> gs.sortedByDescending { it.l("time") }; else -> gs.sortedByDescending { it.i("sales") }
        }
        val fb = gs.isEmpty(); if (fb) gs = st.goods.sortedByDescending { it.i("sales") }
        val ps = gs.take(4).map { aiProduct(it) }
        jo("products" to ps, "message" to if (fb) t("没有完全符合条件的商品，为你推荐热销好物", "شەرتكە ماس تاۋار يوق، ئالقىشلىق تاۋارلار")
        else t("根据你的选择，推荐以下 ${ps.size} 件商品", "تاللىشىڭىزغا ئاساسەن ${ps.size} تاۋار"))
    }
}
