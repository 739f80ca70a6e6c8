@file:JvmName("SessionManagerKt")

package com.seldetix.app.core.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The property delegate keeps one DataStore per process for the file "mall_user".
 */
internal val Context.ds: DataStore<Preferences> by preferencesDataStore(name = "mall_user")
