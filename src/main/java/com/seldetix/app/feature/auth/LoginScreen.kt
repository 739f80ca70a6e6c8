/*
 * Shows a login and registration screen in two views, chosen by showForm: a choice view with a
 * phone button and a WeChat button, and a form view with phone, password and, in register mode, a
 * confirm field. State lives in remembered MutableState values. The register flag, phone, password
 * and loading flag are also kept as holder objects, and those holders are handed to LoginSubmit
 * and LoginCollector instead of their current values. WeChat sign-in starts from a button tap, and
 * its result comes back later through WeChatHelper.authResults, which is collected for as long as
 * the screen is shown. While loading is true, both action buttons ignore taps.
 */
package com.seldetix.app.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.ui.brandLight
import com.seldetix.app.core.ui.cardBg
import com.seldetix.app.core.wx.WeChatHelper
import kotlinx.coroutines.launch

/**
 * 登录/注册页。
 * 渐变背景 + 圆角按钮；点击“手机号登录”后切换为表单：手机号 + 密码（+ 注册多一个确认密码）。
 */
@Composable
fun LoginScreen(nav: NavHostController) {
    val app = App.get()
    val scope = rememberCoroutineScope()

    var showForm by remember { mutableStateOf(false) } // false=选择态, true=表单态
    // Each holder is kept next to its delegated var so the UI can read and write the value
    // directly while the holder object itself can still be passed to LoginSubmit.
    val isRegisterS = remember { mutableStateOf(false) }; var isRegister by isRegisterS
    val phoneS = remember { mutableStateOf("") }; var phone by phoneS
    val passwordS = remember { mutableStateOf("") }; var password by passwordS
    // Only this field has no separate holder because it is never passed on; it is checked locally
    // and cleared on back and on every mode switch.
    var confirmPassword by remember { mutableStateOf("") }
    // The same holder goes to both LoginCollector and LoginSubmit, so the WeChat path and the
    // phone path share one loading flag.
    val loadingS = remember { mutableStateOf(false) }; var loading by loadingS

    // 订阅微信授权结果
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts once when the screen enters composition and is cancelled
        // when it leaves; collect suspends for that whole time. Because it does not depend on
        // showForm, results still arrive while the form view is open.
        WeChatHelper.authResults.collect(LoginCollector(app, nav, loadingS))
    }

    Column(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(brandLight, brand, Color(0xFFF0F3F8)))), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (!showForm) {
            // —— 选择态：应用名居中 + 底下两个「圆角矩形」按钮（白底 / 微信绿）
            Spacer(modifier = Modifier.weight(1f))
            Text(text = tr("app_name"), color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp))
            Spacer(modifier = Modifier.weight(1f))
            Column(modifier = Modifier.padding(horizontal = 32.dp).padding(bottom = 60.dp)) {
                // 手机号登录：白底按钮（主色字），与微信绿块一样通长
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(Color.White).clickable { showForm = true }.padding(vertical = 15.dp),
                    contentAlignment = Alignment.Center) { Text(tr("phone_login"), color = brand, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                Spacer(modifier = Modifier.height(14.dp))
                // 微信登录：**实心微信绿**，白字，通长
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(Color(0xFF07C160))
                    .clickable(enabled = !loading) {
                        when {
                            !WeChatHelper.configured -> app.toast(tt("wx_login_unready"))
                            !WeChatHelper.isWxInstalled() -> app.toast(tt("wx_not_installed")) // 未安装微信
                            !WeChatHelper.sendAuthLogin() -> app.toast(tt("wx_login_fail"))
                            // 成功：等待 authResults 返回授权结果后登录
                        }
                    }.padding(vertical = 15.dp), contentAlignment = Alignment.Center) { Text(tr("wx_login"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            }
        } else {
            // —— 表单态 ——
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Going back clears register mode and the confirm field, but phone and password
                // are kept, so reopening the form shows them again.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "back", tint = Color.White, modifier = Modifier.size(26.dp).clickable { showForm = false; isRegister = false; confirmPassword = "" })
            }
            Spacer(modifier = Modifier.height(36.dp))
            Text(tr("phone_login"), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp))
            // 表单卡片
            Column(modifier = Modifier.padding(horizontal = 28.dp).clip(RoundedCornerShape(20.dp)).background(cardBg()).padding(24.dp)) {
                // Non-digits are dropped before truncation. Typing "a1b2" stores "12", and pasting
                // 13 digits keeps only the first 11, so the value never exceeds 11 digit
                // characters.
                TextField(value = phone, onValueChange = { phone = it.filter { c -> c.isDigit() }.take(11) }, modifier = Modifier.fillMaxWidth(), placeholder = { Text(tr("mobile_ph")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true,
                    colors = inputColors())
                Spacer(modifier = Modifier.height(14.dp))
                // The password has no filter or length cap here; its minimum length is checked
                // only on submit.
                TextField(value = password, onValueChange = { password = it }, modifier = Modifier.fillMaxWidth(), placeholder = { Text(tr("new_password_ph")) },
                    visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true,
                    colors = inputColors())
                if (isRegister) {
                    Spacer(modifier = Modifier.height(14.dp))
                    TextField(value = confirmPassword, onValueChange = { confirmPassword = it }, modifier = Modifier.fillMaxWidth(), placeholder = { Text(tr("confirm_password_ph")) },
                        visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true,
                        colors = inputColors())
                }
                Spacer(modifier = Modifier.height(22.dp))
                // 主按钮：登录 / 注册
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Brush.horizontalGradient(listOf(brandLight, brand)))
                    .clickable(enabled = !loading) {
                        // The checks run in order and stop at the first failure. Because input is
                        // already digit-only, only the count matters here: 10 digits fails, and
                        // exactly 11 passes.
                        if (phone.length != 11) { app.toast(tt("mobile_tip")); return@clickable }
                        if (password.length < 6) { app.toast(tt("new_password_ph")); return@clickable }
                        // Confirmation is compared only in register mode; in login mode the
                        // confirm field is not shown and is not checked.
                        if (isRegister && password != confirmPassword) { app.toast(tt("password_mismatch")); return@clickable }
                        // 校验通过后异步提交
                        scope.launch { LoginSubmit(app, nav, loadingS, isRegisterS, phoneS, passwordS)() }
                    }.padding(vertical = 13.dp), contentAlignment = Alignment.Center) {
                    // The spinner takes the place of the label while loading, so the button keeps
                    // its size but shows no text.
                    if (loading) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text(tr(if (isRegister) "register" else "login"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(12.dp))
                // The link shows the opposite mode's label and flips isRegister. It also clears
                // confirmPassword, so a confirm value from an earlier register attempt never
                // carries over.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    // 注册 / 登录切换
                    Text(tr(if (isRegister) "login" else "register"), color = brand, fontSize = 13.sp,
                        modifier = Modifier.clickable { isRegister = !isRegister; confirmPassword = "" })
                }
            }
        }
    }
}

/**
 * Text and container colours are the same whether the field is focused or not, and both border
 * colours are transparent, so focus does not change any of these settings.
 */
@Composable
private fun inputColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color(0xFF1F2329), unfocusedTextColor = Color(0xFF1F2329),
    focusedContainerColor = Color(0xFFF0F3F8), unfocusedContainerColor = Color(0xFFF0F3F8),
    focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent)
