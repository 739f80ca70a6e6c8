/*
 * Lenient Gson helpers that read loosely shaped API JSON without throwing. Typed getters look up a
 * key only on a JsonObject and only accept primitive values; anything missing, mistyped or
 * unparsable becomes an empty string, 0, false or null. Cart rows may arrive as a bare array or
 * wrapped under "objs" or "list", and the cart size counts missing or non-positive quantities as
 * 1, so rows with num 2, 0 and missing give 4. The cover image prefers a cover field and falls
 * back to an image list or single value.
 */
package com.seldetix.app.core.util

import com.seldetix.app.core.net.PageData
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

// ── 通用动态 JSON 小工具 ──

/** 取 PageData<JsonElement> 列表中的 JsonObject 元素 */
val PageData<JsonElement>.objs: List<JsonObject>
    get() = list.toObjs()

/** objs 的函数写法：x.getObjs() / getObjs(x) */
@JvmName("objsOf") fun PageData<JsonElement>.getObjs(): List<JsonObject> = objs
/**
 * Both functions compile to the same JVM signature, because the extension receiver becomes the
 * first parameter, so distinct JvmNames are required.
 */
@JvmName("objsOfPage") fun getObjs(p: PageData<JsonElement>): List<JsonObject> = p.objs

/**
 * Primitives, nulls and nested arrays are silently dropped, not converted.
 */
fun List<JsonElement>.toObjs(): List<JsonObject> = mapNotNull { it as? JsonObject }

/** 购物车接口容错：数组 / {objs|list:[]} */
fun cartRows(el: JsonElement?): List<JsonObject> = when {
    el == null -> emptyList()
    el.isJsonArray -> el.asJsonArray.mapNotNull { it as? JsonObject }
    el.isJsonObject -> {
        val o = el.asJsonObject
        when {
            // "objs" wins when both keys are arrays; a non-array "objs" falls through to "list".
            o.has("objs") && o["objs"].isJsonArray -> o.getAsJsonArray("objs").mapNotNull { it as? JsonObject }
            o.has("list") && o["list"].isJsonArray -> o.getAsJsonArray("list").mapNotNull { it as? JsonObject }
            else -> emptyList()
        }
    }
    else -> emptyList()
}

/** 购物车总件数：每行数量求和（数量缺失或非正数按 1 计） */
fun cartSize(el: JsonElement?): Int =
    cartRows(el).sumOf { it.i("num").takeIf { n -> n > 0 } ?: 1 }

// 类型化访问（非对象原地返 null，链式安全）
fun JsonElement?.obj(): JsonObject? = this as? JsonObject
fun JsonElement?.arr(): JsonArray? = this as? JsonArray

/**
 * JsonNull, objects and arrays all count as absent here, so every getter below sees only
 * primitives.
 */
private fun pick(el: JsonElement?, key: String): JsonElement? =
    (el as? JsonObject)?.get(key)?.takeIf { it.isJsonPrimitive }

fun JsonElement?.s(key: String): String =
    runCatching { pick(this, key)?.takeIf { it.isJsonPrimitive }?.asString }.getOrNull().orEmpty()

/**
 * An empty string counts as missing, so fallbacks are tried in the order given.
 */
fun JsonElement?.sOr(key: String, vararg fallback: String): String {
    s(key).takeIf { it.isNotEmpty() }?.let { return it }
    for (k in fallback) s(k).takeIf { it.isNotEmpty() }?.let { return it }
    return ""
}

/**
 * A non-numeric string such as "abc" makes asInt throw, which runCatching turns into 0, the same
 * as a missing key.
 */
fun JsonElement?.i(key: String): Int =
    runCatching { pick(this, key)?.takeIf { it.isJsonPrimitive }?.asInt }.getOrNull() ?: 0

fun JsonElement?.l(key: String): Long =
    runCatching { pick(this, key)?.takeIf { it.isJsonPrimitive }?.asLong }.getOrNull() ?: 0L

fun JsonElement?.d(key: String): Double =
    runCatching { pick(this, key)?.takeIf { it.isJsonPrimitive }?.asDouble }.getOrNull() ?: 0.0

fun JsonElement?.b(key: String): Boolean =
    runCatching {
        // Numeric values are truthy unless zero, so "0" is false and "2" is true; other strings
        // match "true" ignoring case.
        pick(this, key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { p ->
            if (p.isBoolean) p.asBoolean else p.asString.toDoubleOrNull()?.let { it != 0.0 } ?: p.asString.equals("true", true)
        } ?: false
    }.getOrNull() ?: false

fun JsonElement?.obj(key: String): JsonObject? = (this as? JsonObject)?.get(key)?.takeIf { it.isJsonObject }?.asJsonObject

// 同上取值函数的别名与普通函数写法：optString = s，optInt = i；s(el, k) = el.s(k) …
fun JsonElement?.optString(key: String): String = s(key)
fun JsonElement?.optInt(key: String): Int = i(key)
/**
 * This JvmName avoids a signature clash with the extension s, as above.
 */
@JvmName("sOf") fun s(el: JsonElement?, key: String): String = el.s(key)
@JvmName("iOf") fun i(el: JsonElement?, key: String): Int = el.i(key)
@JvmName("objOf") fun obj(el: JsonElement?, key: String): JsonObject? = el.obj(key)

/** 始终返回 JsonArray：缺失或非数组给空数组 */
fun JsonElement?.arr(key: String): JsonArray =
    ((this as? JsonObject)?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray) ?: JsonArray()

/** 取封面图：优先 coverKey（默认 cover）；缺失再兜底取 key（默认 images）首张/单个 —— 兼容多图封面与单图格式 */
fun JsonObject?.firstImg(key: String = "images", coverKey: String = "cover"): String {
    val c = runCatching {
        this?.get(coverKey)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString
    }.getOrNull().orEmpty()
    if (c.isNotEmpty()) return imgUrl(c)
    val el = this?.get(key) ?: return ""
    if (el.isJsonNull) return ""
    // Only the first element is considered; if it is not a primitive, the result is empty.
    if (el.isJsonArray) return runCatching { el.asJsonArray.firstOrNull()?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString?.let(::imgUrl) }.getOrNull().orEmpty()
    if (el.isJsonObject) return ""
    return firstImage(runCatching { el.asString }.getOrNull() ?: return "")
}
