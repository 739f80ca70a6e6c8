/*
 * Shows the editable user profile as one scrollable rounded card of labeled rows, each filled from
 * the nullable JsonObject `profile`. Taps never change the profile directly. The avatar row opens
 * the image picker. The nickname, gender, bio and password rows write a key string into the
 * caller-owned `editField`. The account row copies the id and shows a toast. `uploading` is also
 * owned by the caller and only read here. Each row value comes from a small private composable
 * that reads one key and falls back to empty text when the profile or the key is missing.
 */
package com.seldetix.app.feature.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.Avatar
import com.seldetix.app.core.ui.NumText
import com.seldetix.app.core.ui.bgGray
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.ui.textMain
import com.seldetix.app.core.ui.textSub
import com.seldetix.app.core.util.i
import com.seldetix.app.core.util.s
import com.google.gson.JsonObject

/** Composable body of the profile edit page. */
@Composable internal fun ProfileEditScreenBody(
        picker: ManagedActivityResultLauncher<String, Uri?>,
        profile: JsonObject?,
        clipboard: ClipboardManager,
        app: App,
        uploading: MutableState<Boolean>,
        editField: MutableState<String?>
) {
        // The outer column fills the screen and scrolls vertically. It has a 10dp spacer above the
        // card and a 20dp spacer below it.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).background(bgGray)) {
                Spacer(Modifier.height(10.dp))
                // Clip comes before background so the card color is painted inside the 12dp
                // rounded corners; in the other order the corners would be drawn square.
                Column(
                        Modifier.fillMaxWidth()
                                .padding(horizontal = 10.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(cardBg())
                ) {
                        // The launcher's input is a MIME filter, so any image type can be picked;
                        // the resulting Uri is handled by whoever created `picker`.
                        InfoRow(
                                tr("avatar"),
                                onClick = { picker.launch("image/*") },
                                value = { AvatarValue(profile, uploading) }
                        )
                        RowDivider()
                        // These rows only set `editField` to a fixed key ("nickname", "gender",
                        // "bio", "password"). Tapping the same row twice writes an equal value
                        // again.
                        InfoRow(
                                tr("nickname"),
                                onClick = { editField.value = "nickname" },
                                value = { NicknameValue(profile) }
                        )
                        RowDivider()
                        InfoRow(
                                tr("gender"),
                                onClick = { editField.value = "gender" },
                                value = { GenderValue(profile) }
                        )
                        RowDivider()
                        InfoRow(
                                tr("bio"),
                                onClick = { editField.value = "bio" },
                                value = { BioValue(profile) }
                        )
                        RowDivider()
                        // The bound-mobile row is built by hand rather than with InfoRow and has
                        // no click action. The green check is shown whenever the row renders, and
                        // maskMobile receives "" when the profile or its mobile value is null.
                        Row(
                                Modifier.fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 16.dp),
                                verticalAlignment = Alignment.CenterVertically
                        ) {
                                Text(tr("bound_mobile"), color = textMain, fontSize = 15.sp)
                                Spacer(Modifier.weight(1f))
                                Text(
                                        "✓",
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = Color(0xFF4CAF50)
                                )
                                Spacer(Modifier.width(6.dp))
                                NumText(
                                        maskMobile(profile?.s("mobile") ?: ""),
                                        color = textSub,
                                        fontSize = 14.sp
                                )
                        }
                        RowDivider()
                        // The copied text comes from reading `id` as an integer and turning it to
                        // a string. When the profile or id is null the string is empty, so the tap
                        // writes nothing to the clipboard and shows no toast.
                        InfoRow(
                                tr("platform_account"),
                                onClick = {
                                        val id = profile?.i("id")?.toString() ?: ""
                                        if (id.isNotEmpty()) {
                                                clipboard.setText(AnnotatedString(id))
                                                app.toast(tt("copy_ok"))
                                        }
                                },
                                value = { AccountValue(profile) }
                        )
                        RowDivider()
                        InfoRow(
                                tr("change_password"),
                                onClick = { editField.value = "password" },
                                value = { ChangePasswordValue() }
                        )
                }
                Spacer(Modifier.height(20.dp))
        }
}

/**
 * While `uploading` is true the row shows the uploading text in place of the 40dp avatar. Avatar
 * receives "" when no avatar URL is present.
 */
@Composable private fun AvatarValue(p: JsonObject?, uploading: MutableState<Boolean>) =
        if (uploading.value) RowValue(tt("uploading")) else Avatar(p?.s("avatar").orEmpty(), 40.dp)
@Composable private fun NicknameValue(p: JsonObject?) = RowValue(p?.s("nickname").orEmpty())
/**
 * A gender of 1 shows male and 2 shows female. Anything else, including 0 or a missing profile,
 * falls to secret.
 */
@Composable private fun GenderValue(p: JsonObject?) =
        RowValue(when (p?.i("gender")) { 1 -> tr("male"); 2 -> tr("female"); else -> tr("secret") })
/**
 * An empty bio shows the not-set text. A null profile or missing bio skips ifEmpty and ends as ""
 * through orEmpty.
 */
@Composable private fun BioValue(p: JsonObject?) = RowValue(p?.s("bio")?.ifEmpty { tt("not_set") }.orEmpty())
/**
 * Shows `id` read as a string, while the tap handler copies its integer form.
 */
@Composable private fun AccountValue(p: JsonObject?) = RowValue(p?.s("id").orEmpty())
/**
 * Shows only a fixed tip text and does not depend on the profile.
 */
@Composable private fun ChangePasswordValue() = RowValue(tt("password_tip"))
