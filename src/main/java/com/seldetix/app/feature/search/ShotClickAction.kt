/*
 * Click handler for one shot record. It sets the loading flag at once, then a coroutine waits 400
 * ms, clears the flag and passes the record's uri string, parsed as a Uri, to onResult.
 */
package com.seldetix.app.feature.search

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.seldetix.app.core.cache.ShotRecordEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ShotClickAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val onResult: (Uri) -> Unit,
    private val rec: ShotRecordEntity,
) : () -> Unit {
    override fun invoke() {
        loading.value = true
        // Keep the loading indicator visible briefly before handing the shot back.
        scope.launch {
            delay(400)
            loading.value = false
            // onResult runs inside the launched coroutine, on whatever dispatcher the given scope
            // uses.
            onResult(Uri.parse(rec.uri))
        }
    }
}
