/*
 * A no-argument callable that starts saveShot for one fixed image URI, so it can serve directly as
 * a click handler.
 */
package com.seldetix.app.feature.search

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.seldetix.app.core.cache.AppDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchShotSave(private val scope: CoroutineScope, private val loading: MutableState<Boolean>, private val onResult: (Uri) -> Unit, private val uri: Uri, private val db: AppDatabase) : () -> Unit {
    /**
     * The flag is set before launch, so it is on at once; saveShot clears it.
     */
    override fun invoke() { loading.value = true; scope.launch { saveShot(onResult, uri, db, loading) } }
}
