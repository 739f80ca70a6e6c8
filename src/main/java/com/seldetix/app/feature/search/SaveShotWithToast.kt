/*
 * Same flow as saveShot, plus a short toast with the translated recognition text shown between the
 * database insert and the 400 ms pause.
 */
package com.seldetix.app.feature.search

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.cache.ShotRecordEntity
import com.seldetix.app.core.i18n.tt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.saveShotWithToast(
    context: Context,
    onResult: (Uri) -> Unit,
    uri: Uri,
    db: AppDatabase,
    loading: MutableState<Boolean>,
) {
    // Insert errors are ignored, so the toast and callback still follow.
    try { db.shotRecordDao().insert(ShotRecordEntity(uri = uri.toString())) } catch (_: Throwable) {}
    Toast.makeText(context, tt("recognition"), Toast.LENGTH_SHORT).show()
    delay(400)
    loading.value = false
    onResult(uri)
}
