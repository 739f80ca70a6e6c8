/*
 * Shows a brand-coloured splash screen and fetches the first splash image from the API. It keeps
 * the image on screen briefly, then goes to the main screen or the guide, depending on a saved
 * flag.
 */
package com.seldetix.app.feature.splash

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.seldetix.app.App
import com.seldetix.app.core.ui.brand
import com.seldetix.app.core.util.imgUrl
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(nav: NavController) {
  val image = remember { mutableStateOf("") }
  val app = App.get()
  LaunchedEffect(Unit) {
    // Any network or JSON failure is swallowed and leaves image empty, so the screen moves on at
    // once.
    runCatching {
      val data = app.net.api.splashList(mapOf("type" to "1")).data
      val arr = data?.asJsonObject?.getAsJsonArray("objs")
      if (arr != null && arr.size() > 0) arr[0].asJsonObject.get("image")?.asString ?: "" else ""
    }.onSuccess { image.value = imgUrl(it) }

    // The 2.5 second wait applies only when an image was found.
    if (image.value.isNotEmpty()) delay(2500)

    val seen = app.getSharedPreferences("arzu_prefs", Context.MODE_PRIVATE).getBoolean("guide_seen", false)
    // popUpTo(0) clears the back stack, so the back button cannot return to the splash.
    nav.navigate(if (seen) "main" else "guide") { popUpTo(0) }
  }

  Box(Modifier.fillMaxSize().background(brand), contentAlignment = Alignment.Center) {
    if (image.value.isNotEmpty()) AsyncImage(model = image.value, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
  }
}
