/*
 * Click handler that asks the server to make one address the default and then reloads the shared
 * address list.
 */
package com.seldetix.app.feature.address

import androidx.compose.runtime.MutableState
import com.seldetix.app.App
import com.seldetix.app.core.net.body
import com.seldetix.app.core.net.call
import com.seldetix.app.core.util.i
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetDefaultAddressClick(
    private val scope: CoroutineScope,
    private val app: App,
    val address: JsonObject,
    private val loading: MutableState<Boolean>,
    private val list: MutableState<List<JsonObject>>,
) : () -> Unit {
    override fun invoke() {
        // The request body is built from the id field alone. The reload runs only after the call
        // returns without throwing, and an exception from either step becomes a toast.
        scope.launch { try { call { app.net.api.addressDefault(body("id" to address.i("id"))) }; load(loading, app, list) } catch (e: Exception) { app.toast(e.message ?: "") } }
    }
}
