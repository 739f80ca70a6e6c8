/*
 * Keeps the login token and app language in memory and persists them to a Preferences DataStore.
 * init blocks the calling thread to load both values once, falling back to an empty token and
 * "zh". The save and clear methods set the in-memory field first and then suspend while writing
 * the store.
 */
package com.seldetix.app.core.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class SessionManager(private val ctx: Context) {
    private val kToken = stringPreferencesKey("user_token")
    private val kLang = stringPreferencesKey("app_lang")

    @Volatile var token: String = ""
        private set
    @Volatile var lang: String = "zh"
        private set

    /**
     * Must run before token or lang are read; until then they hold their defaults.
     */
    fun init() = runBlocking {
        val p = ctx.ds.data.first()
        token = p[kToken] ?: ""
        lang = p[kLang] ?: "zh"
    }

    /**
     * An empty token, including the one left by clear, counts as logged out.
     */
    val isLogin: Boolean get() = token.isNotEmpty()

    suspend fun saveToken(t: String) { token = t; ctx.ds.edit { it[kToken] = t } }
    suspend fun clear() { token = ""; ctx.ds.edit { it.remove(kToken) } }
    suspend fun saveLang(l: String) { lang = l; ctx.ds.edit { it[kLang] = l } }
}

/**
 * The property delegate yields one shared store per process for the file name "mall_user".
 */
internal val Context.ds: DataStore<Preferences> by preferencesDataStore(name = "mall_user")
