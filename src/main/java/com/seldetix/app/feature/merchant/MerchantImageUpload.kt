/*
 * Uploads one merchant image and stores the returned URL in the state that matches field, while
 * uploadingField records which slot is busy. Call upload from a coroutine: it sets that marker
 * first and clears it after both success and a caught failure.
 */
package com.seldetix.app.feature.merchant

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.seldetix.app.App
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.feature.profile.uploadAvatar

internal class MerchantImageUpload(private val field: String, private val context: Context, private val uri: Uri, private val app: App, private val uploadingField: MutableState<String?>, private val shopLogo: MutableState<String?>, private val idCardFront: MutableState<String?>, private val idCardBack: MutableState<String?>, private val licenseImg: MutableState<String?>) {
    suspend fun upload() {
        uploadingField.value = field
        try {
            val url = uploadAvatar(context, uri, app.session.lang, "merchant")
            // Only logo, front, back and license have a target state, so any other field leaves
            // all four unchanged.
            when (field) { "logo" -> shopLogo.value = url; "front" -> idCardFront.value = url; "back" -> idCardBack.value = url; "license" -> licenseImg.value = url }
        } catch (e: Exception) { app.toast(e.message ?: tt("upload_fail")) }
        uploadingField.value = null
    }
}
