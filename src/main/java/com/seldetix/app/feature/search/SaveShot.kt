/*
 * Stores a shot URI, then after a short pause clears the loading flag and passes the URI on.
 */
package com.seldetix.app.feature.search

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.cache.ShotRecordEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.saveShot(onResult: (Uri) -> Unit, uri: Uri, db: AppDatabase, loading: MutableState<Boolean>) {
    // Any insert failure is swallowed, so onResult still runs.
    try { db.shotRecordDao().insert(ShotRecordEntity(uri = uri.toString())) } catch (_: Throwable) {}
    delay(400)
    loading.value = false
    onResult(uri)
}
