/*
 * Turns raw API values into display strings: image paths become absolute URLs, the first image
 * comes from a cover, list or JSON-like string, names follow the chosen language, and JSON, money
 * and Unix-second timestamps are read leniently. Missing input yields an empty string, except
 * money, which gives "0".
 */
package com.seldetix.app.core.util

import com.google.gson.JsonElement

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 相对路径 -> 完整图片 URL */
fun imgUrl(path: String?): String {
    if (path.isNullOrEmpty()) return ""
    val p = path.trim()
    if (p.startsWith("http://") || p.startsWith("https://")) return p
    // Ensures exactly one leading slash, e.g. "a/b.jpg" and "/a/b.jpg" both become "/a/b.jpg"
    // before the host prefix.
    val slash = if (p.startsWith("/")) p else "/$p"
    return "https://images.example" + slash
}

/** 有封面用封面；否则解析 images 字段（可能是 JSON 字符串或数组），取首图 */
fun firstImage(images: Any?, cover: String? = null): String {
    // A non-empty cover wins even when images is also present.
    if (!cover.isNullOrEmpty()) return imgUrl(cover)
    return when (images) {
        is List<*> -> imgUrl(images.firstOrNull() as? String ?: "")
        is String -> parseFirstFromJsonArray(images)
        else -> ""
    }
}
private fun parseFirstFromJsonArray(s: String): String {
    val str = s.trim()
    if (str.startsWith("[")) {
        // Takes the first quoted token, either an http(s) URL or text without quotes, brackets or
        // commas; e.g. ["x.jpg","y.jpg"] resolves to x.jpg.
        val m = Regex("\"(https?://[^\"]+|[^\"\\[\\],]+)\"").find(str)
        if (m != null) return imgUrl(m.groupValues[1])
    }
    return imgUrl(str)
}

/** 语言化文本：lang 为 "ug" 时优先维语，否则优先中文；为空时取另一种 */
fun langName(zh: String?, ug: String?, lang: String): String =
    if (lang == "ug") (ug ?: "").ifEmpty { zh ?: "" } else (zh ?: "").ifEmpty { ug ?: "" }

/** 安全取 JSON 字符串 */
fun JsonElement?.asStrOr(def: String = ""): String =
    runCatching { if (this == null || isJsonNull) def else if (isJsonPrimitive) asString else def }.getOrDefault(def)

/** 金额显示（兼容字符串/数字） */
fun money(v: Any?): String = when (v) {
    is String -> v
    null -> "0"
    else -> v.toString()
}

/** Unix 秒 -> yyyy-MM-dd HH:mm */
fun fmtTime(ts: Long?): String {
    if (ts == null || ts == 0L) return ""
    // Seconds are multiplied by 1000 for Date; formatting uses the default time zone.
    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(ts * 1000))
}
fun fmtDate(ts: Long?): String {
    if (ts == null || ts == 0L) return ""
    return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ts * 1000))
}
