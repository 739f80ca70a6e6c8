/*
 * Shows a four-page onboarding pager over a blue gradient, with each page's image, title and
 * subtitle taken from the splash list endpoint (type "2") and built-in translated pages as the
 * fallback. The server list is loaded once into dynamicPages, and each page reads its item by
 * index, falling back to defaultPages for missing items or blank text. The skip text and the
 * last-page button both call finish, which records that the guide was seen and moves to the main
 * route. The page count is hard-coded to four in the pager, the dots, the last-page check and
 * defaultPages, so these must change together.
 */
package com.seldetix.app.feature.splash

import android.content.Context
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.seldetix.app.App
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.ui.Brand
import com.seldetix.app.core.util.imgUrl

@Composable
fun GuideScreen(controller: NavController) {
    val app = App.get()
    // The page count stays at four whatever the server returns: extra server items are never
    // shown, and missing ones are filled from defaultPages by index.
    val pagerState = androidx.compose.foundation.pager.rememberPagerState(pageCount = { 4 })
    // Starts empty, so the pager shows the default pages until the request finishes.
    var dynamicPages by remember { mutableStateOf<List<SplashItem>>(emptyList()) }

    // Keyed on Unit, so it runs once while the screen stays in composition. runCatching absorbs
    // network and JSON errors; on failure dynamicPages stays empty and the check after it falls
    // back to the defaults.
    LaunchedEffect(Unit) {
        runCatching {
            val data = app.net.api.splashList(mapOf("type" to "2")).data
            val objs = data?.asJsonObject?.getAsJsonArray("objs")
            // A null or empty objs array yields the defaults. Absent fields become empty strings,
            // which the Text calls below replace with that page's default title or subtitle.
            if (objs != null && objs.size() > 0)
                objs.map { item -> item.asJsonObject.let { o ->
                    SplashItem(title = o.get("title")?.asString.orEmpty(), subtitle = o.get("subtitle")?.asString.orEmpty(),
                        image = o.get("image")?.asString.orEmpty(), btn_text = o.get("btn_text")?.asString.orEmpty())
                }}
            else defaultPages()
        }.onSuccess { dynamicPages = it }
        // Covers the failure path, because onSuccess never runs when the block throws.
        if (dynamicPages.isEmpty()) dynamicPages = defaultPages()
    }

    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(
            listOf(Brand, Color(0xFF0052CC))))
    ) {
        HorizontalPager(state = pagerState, Modifier.fillMaxSize()) { page ->
            val item = dynamicPages.getOrNull(page) ?: defaultPages()[page]
            Column(
                Modifier.fillMaxSize().padding(horizontal = 24.dp).padding(top = 56.dp, bottom = 150.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // weight(1f) gives the image box the height left after the texts and the bottom
                // padding that keeps the dots and button clear.
                Box(
                    Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(20.dp))
                        .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    AsyncImage(
                        model = imgUrl(item.image), contentDescription = null,
                        Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    item.title.ifBlank { defaultPages()[page].title },
                    color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    item.subtitle.ifBlank { defaultPages()[page].subtitle },
                    color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp
                )
            }
        }

        // Dots
        Row(
            Modifier.align(Alignment.BottomCenter).padding(bottom = 100.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
        ) {
            // The dot for pagerState.currentPage is widened to 30dp and fully white, while the
            // others are 8dp at 40% alpha.
            repeat(4) { i ->
                Box(
                    Modifier
                        .size(width = if (i == pagerState.currentPage) 30.dp else 8.dp, height = 4.dp)
                        .background(if (i == pagerState.currentPage) Color.White else Color.White.copy(alpha = 0.4f),
                            RoundedCornerShape(2.dp))
                )
            }
        }

        // Skip
        Text(
            tr("guide_skip"),
            Modifier.align(Alignment.TopEnd).padding(top = 16.dp, end = 16.dp)
                .clickable { finish(controller, app) },
            color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp
        )

        // Final button
        if (pagerState.currentPage == 3) {
            // Appears only on page index 3. Its label always comes from tr("guide_btn"), so the
            // btn_text of a server item is never shown.
            Button(
                onClick = { finish(controller, app) },
                Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp)
                    .height(52.dp).width(220.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White, contentColor = Brand
                ),
                shape = RoundedCornerShape(26.dp)
            ) {
                Text(tr("guide_btn"))
            }
        }
    }
}

/**
 * apply() writes the guide_seen flag asynchronously. popUpTo(0) clears the back stack, so pressing
 * back from main does not return to the guide.
 */
private fun finish(nav: NavController, app: App) {
    app.getSharedPreferences("arzu_prefs", Context.MODE_PRIVATE).edit().putBoolean("guide_seen", true).apply()
    nav.navigate("main") { popUpTo(0) }
}

/**
 * Builds a new list, with fresh translations, on every call. Only the fourth item sets btn_text.
 */
private fun defaultPages() = listOf(
    SplashItem(title = tt("guide_title_1"), subtitle = tt("guide_subtitle_1")),
    SplashItem(title = tt("guide_title_2"), subtitle = tt("guide_subtitle_2")),
    SplashItem(title = tt("guide_title_3"), subtitle = tt("guide_subtitle_3")),
    SplashItem(title = tt("guide_title_4"), subtitle = tt("guide_subtitle_4"), btn_text = tt("guide_btn"))
)
