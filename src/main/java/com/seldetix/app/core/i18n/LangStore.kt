/*
 * Holds the UI strings for two languages as Compose state. It loads the bundled JSON packs in
 * init, merges server packs over them, and resolves keys through a fallback chain. setLang saves
 * the choice and then refetches. tr and trf read the store from the composition, while tt uses the
 * app-wide instance.
 */
package com.seldetix.app.core.i18n

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.seldetix.app.App

class LangStore(private val ctx: Context) {
    /**
     * Because lang is snapshot state, composables that call t() recompose after setLang changes
     * it.
     */
    var lang by mutableStateOf("zh"); private set   // zh | ug
    private val packs = mutableStateMapOf<String, Map<String, String>>()

    val rtl get() = lang == "ug"

    fun init(savedLang: String) {
        lang = savedLang
        listOf("zh", "ug").forEach { l ->
            val txt = runCatching {
                ctx.assets.open("lang_$l.json").bufferedReader().use { it.readText() }
            }.getOrNull() ?: return@forEach   // forEach 内 return = continue，保持一份语言包缺失时其它继续加载
            // A leading byte-order mark is removed so that neither parser sees it.
            val clean = txt.removePrefix("\uFEFF")
            // Gson is tried first. If it fails, JSONObject is used and each value is read as a
            // string. If both fail, the language gets an empty pack.
            val map: Map<String, String> = runCatching {
                com.google.gson.Gson().fromJson(clean, Map::class.java) as Map<String, String>
            }.getOrNull() ?: runCatching {
                val obj = org.json.JSONObject(clean)
                buildMap { obj.keys().forEach { put(it, obj.optString(it)) } }
            }.getOrDefault(emptyMap())
            packs[l] = map
        }
    }

    /** 拉取服务端语言包，合并到当前语言 */
    suspend fun fetchRemote() {
        // Any failure yields an empty map, so the existing pack stays as it is. When merging,
        // remote keys override bundled ones.
        val remote = try { com.seldetix.app.core.net.call { App.get().net.api.langPack(lang, "user") } } catch (e: Exception) { emptyMap() }
        if (remote.isNotEmpty()) packs[lang] = (packs[lang] ?: emptyMap()) + remote
    }

    /**
     * Empty strings fall through to the next step. For example, a key missing from both packs
     * returns the key itself.
     */
    fun t(key: String): String =
        com.seldetix.app.core.config.AppConfig.b2bText(key, lang)
            ?: packs[lang]?.get(key)?.takeIf { it.isNotEmpty() }
            ?: packs["zh"]?.get(key)?.takeIf { it.isNotEmpty() }
            ?: key

    fun name(zh: String, ug: String) = com.seldetix.app.core.util.langName(zh, ug, lang)

    suspend fun setLang(l: String) {
        // If the language is already set, it returns early and skips both the save and the fetch.
        if (l == lang) return
        lang = l
        App.get().session.saveLang(l)
        fetchRemote()
    }
}

val LocalLang = compositionLocalOf<LangStore> { error("LangStore not provided") }

/** Compose 内用：tr("key") */
@Composable
fun tr(key: String): String = LocalLang.current.t(key)

/** 带占位符：trf("key", mapOf("x" to "1")) */
@Composable
fun trf(key: String, args: Map<String, String>): String {
    var s = LocalLang.current.t(key)
    // Placeholders use the form %name%. For example, "%x% items" with x=1 becomes "1 items".
    args.forEach { (k, v) -> s = s.replace("%$k%", v) }
    return s
}

// 非 Compose 场景用
fun tt(key: String): String = App.get().langStore.t(key)
