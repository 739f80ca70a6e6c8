@file:JvmName("LangStoreKt")

package com.seldetix.app.core.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import com.seldetix.app.App

val LocalLang = compositionLocalOf<LangStore> { error("LangStore not provided") }

/** Compose 内用：tr("key") */
@Composable
fun tr(key: String): String = LocalLang.current.t(key)

/** 带占位符：trf("key", mapOf("x" to "1")) */
@Composable
fun trf(key: String, args: Map<String, String>): String {
    var s = LocalLang.current.t(key)
    // Every %k% occurrence is replaced; placeholders without an arg stay literal, e.g. "%x% left"
    // with x=1 gives "1 left".
    args.forEach { (k, v) -> s = s.replace("%$k%", v) }
    return s
}

// 非 Compose 场景用
fun tt(key: String): String = App.get().langStore.t(key)
