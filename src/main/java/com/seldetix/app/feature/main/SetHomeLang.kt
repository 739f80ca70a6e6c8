/*
 * Saves the chosen language code through LangStore, suspending until setLang returns.
 */
package com.seldetix.app.feature.main

import com.seldetix.app.core.i18n.LangStore

internal suspend fun setHomeLang(
    langStore: LangStore,
    code: String,
) {
    langStore.setLang(code)
}
