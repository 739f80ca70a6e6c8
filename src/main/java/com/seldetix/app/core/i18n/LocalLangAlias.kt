package com.seldetix.app.core.i18n

/** LocalLang 的小写写法 */
val localLang get() = LocalLang
