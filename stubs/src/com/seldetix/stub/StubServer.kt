// Part of the stand-in for the app's backend: the HTTP server (routing, envelope), the request, JSON helpers, the PNG drawing.
package com.seldetix.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** The shop backend's stand-in: answers ApiService from in-memory state seeded from stubs/data. */
class StubServer(port: Int = 0, private val dataDir: File = File("stubs/data")) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    val origin = "http://127.0.0.1:${http.address.port}"
    val baseUrl = "$origin/api/"
    lateinit var st: Store

    fun start(): StubServer {
        st = Store(dataDir, origin)
        http.executor = pool
        http.createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace() }; ex.close() }
        http.start()
        return this
    }

    fun stop() { http.stop(0); pool.shutdownNow() }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val raw = ex.requestBody.readBytes()
        when {
            path.startsWith("/img/") -> {
                val (ct, b) = synchronized(st) { st.image(path.substringAfterLast('/').substringBeforeLast('.')) }
                send(ex, 200, b, ct)
            }
            path.startsWith("/files/") -> send(ex, 200, ByteArray(1_200_000), "application/vnd.android.package-archive")
            path.startsWith("/api/") -> api(ex, path.removePrefix("/api/").trim('/'), raw)
            else -> send(ex, 404, """{"code":404,"msg":"not found"}""".toByteArray(), JSON)
        }
    }

    private fun api(ex: HttpExchange, path: String, raw: ByteArray) {
        val q = form(ex.requestURI.rawQuery).toMutableMap()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val text = String(raw, Charsets.UTF_8)
        val body = when {
            ct.contains("form-urlencoded") -> JsonObject().put(*form(text).toList().toTypedArray())
            text.isNotBlank() && !ct.contains("multipart") -> runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: JsonObject()
            else -> JsonObject()
        }
        val key = if (path.startsWith("lang/")) "lang".also { q["code"] = path.substringAfter('/') } else path
        val tok = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        val lang = (q["lang"] ?: body.s("lang").ifEmpty { null } ?: ex.requestHeaders.getFirst("Accept-Language") ?: "zh").take(2)
        val (status, out) = synchronized(st) {
            val r = Req(st, ex.requestMethod, q, body, if (lang == "ug") "ug" else "zh", tok?.let { st.tokens[it] }, raw, ct)
            try {
                val h = Routes.map[key] ?: throw ApiErr(404, "no such endpoint: $path", 404)
                if (key !in Routes.open) r.u
                200 to jo("code" to 0, "msg" to "ok", "data" to r.h().let { if (it is Unit) JsonObject() else it })
            } catch (e: ApiErr) {
                e.http to jo("code" to e.code, "msg" to e.message)
            }
        }
        send(ex, status, gson.toJson(out).toByteArray(), JSON)
    }

    private fun send(ex: HttpExchange, code: Int, b: ByteArray, ct: String) {
        ex.responseHeaders.add("Content-Type", ct)
        ex.sendResponseHeaders(code, if (b.isEmpty()) -1 else b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    companion object { const val JSON = "application/json; charset=utf-8" }
}

class ApiErr(val code: Int, msg: String, val http: Int = 200) : Exception(msg)

fun fail(msg: String, code: Int = 1): Nothing = throw ApiErr(code, msg)

/** One API call: query and body read alike through p(), language "zh"/"ug", user from the token. */
class Req(val st: Store, val method: String, val q: Map<String, String>, val body: JsonObject, val lang: String,
          val user: JsonObject?, val raw: ByteArray, val ctype: String) {
    val u: JsonObject get() = user ?: throw ApiErr(401, t("请先登录", "ئاۋۋال كىرىڭ"), 401)
    fun t(zh: String, ug: String) = if (lang == "ug") ug else zh
    fun loc(o: JsonObject, k: String) = o.s("${k}_$lang").ifEmpty { o.s("${k}_zh") }
    fun p(k: String) = q[k] ?: body.s(k)
    fun pi(k: String) = p(k).toDoubleOrNull()?.toInt() ?: if (p(k) == "true") 1 else 0
    fun pd(k: String) = p(k).toDoubleOrNull() ?: 0.0
    /** Ids under any of the keys: a JSON array, a number, or "1,2,3". */
    fun ids(vararg keys: String): List<Int> = keys.flatMap { k ->
        (body.get(k) as? JsonArray)?.mapNotNull { it.asString.toDoubleOrNull()?.toInt() }
            ?: p(k).split(',').mapNotNull { it.trim().toDoubleOrNull()?.toInt() }
    }
    /** PageData {total, page, limit, list} cut from the whole list by page/limit. */
    fun page(all: List<JsonElement>, def: Int = 20): JsonObject {
        val page = maxOf(1, pi("page")); val limit = pi("limit").takeIf { it > 0 } ?: def
        return jo("total" to all.size, "page" to page, "limit" to limit, "list" to ja(all.drop((page - 1) * limit).take(limit)))
    }
    /** The uploaded "file" part of a multipart body as (content type, bytes). */
    fun filePart(): Pair<String, ByteArray>? {
        val b = ctype.substringAfter("boundary=", "").trim('"').ifEmpty { return null }
        val s = String(raw, Charsets.ISO_8859_1)
        return s.split("--$b").firstOrNull { it.contains("name=\"file\"") }?.let { part ->
            val head = part.substringBefore("\r\n\r\n")
            val ct = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "image/jpeg"
            ct to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }
}

typealias H = Req.() -> Any

object Routes {
    val map = HashMap<String, H>()
    val open = HashSet<String>()
    fun on(vararg paths: String, h: H) = paths.forEach { map[it] = h }
    /** A public endpoint; every other one needs a known token. */
    fun pub(vararg paths: String, h: H) { on(*paths, h = h); open += paths }
    init { catalog(); trade(); account(); ai(); standIns() }
}

val gson = Gson()
fun tree(v: Any?): JsonElement = v as? JsonElement ?: gson.toJsonTree(v)
fun JsonObject.put(vararg p: Pair<String, Any?>) = apply { p.forEach { (k, v) -> if (v != null) add(k, tree(v)) } }
fun jo(vararg p: Pair<String, Any?>) = JsonObject().put(*p)
fun ja(l: Iterable<Any?>) = JsonArray().apply { l.forEach { add(tree(it)) } }
fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.i(k: String) = s(k).toDoubleOrNull()?.toInt() ?: if (s(k) == "true") 1 else 0
fun JsonObject.l(k: String) = s(k).toDoubleOrNull()?.toLong() ?: 0L
fun JsonObject.d(k: String) = s(k).toDoubleOrNull() ?: 0.0
fun JsonObject.arr(k: String): JsonArray = get(k) as? JsonArray ?: JsonArray().also { add(k, it) }
fun JsonObject.obj(k: String): JsonObject = get(k) as? JsonObject ?: JsonObject().also { add(k, it) }
fun JsonArray.objs() = filterIsInstance<JsonObject>()
fun money(d: Double) = String.format(Locale.ROOT, "%.2f", d)
fun now() = System.currentTimeMillis() / 1000
fun date(t: Long, f: String = "yyyy-MM-dd HH:mm") = java.text.SimpleDateFormat(f, Locale.ROOT).format(java.util.Date(t * 1000))

/** A 96x96 PNG of one colour, written by hand (no java.awt). */
fun png(rgb: Int): ByteArray {
    val w = 96
    val rawImg = ByteArrayOutputStream().apply {
        repeat(w) { write(0); repeat(w) { write(rgb shr 16 and 255); write(rgb shr 8 and 255); write(rgb and 255) } }
    }.toByteArray()
    val out = ByteArrayOutputStream(); val d = DataOutputStream(out)
    out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(t: String, b: ByteArray) {
        val tb = t.toByteArray() + b
        d.writeInt(b.size); d.write(tb); d.writeInt(CRC32().apply { update(tb) }.value.toInt())
    }
    chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(w).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(rawImg) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
