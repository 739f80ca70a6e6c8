/*
 * Loads a settings page from the backend by key and shows its title and HTML body, with loading
 * and retry states; a second screen shows any URL in a WebView. A LaunchedEffect starts the load,
 * which sets the loading, failed, title and content state that the scaffold reads to choose
 * spinner, retry or content. HtmlContent passes the body through wrapHtml, which sets lang and dir
 * from the rtl flag and adds a viewport and styles. Both WebViews keep the last loaded input in
 * the view's tag, so a recomposition with unchanged input does not reload the page.
 */
package com.seldetix.app.feature.settings

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.seldetix.app.App
import com.seldetix.app.core.i18n.LocalLang
import com.seldetix.app.core.i18n.tr
import com.seldetix.app.core.net.call
import com.seldetix.app.core.ui.ErrorRetry
import com.seldetix.app.core.ui.LoadingBox
import com.seldetix.app.core.ui.PageScaffold
import com.seldetix.app.core.util.s
import kotlinx.coroutines.launch

/**
 * Settings static pages rendered as HTML (title + long body). The body is stored as HTML in the
 * backend and loaded by its key.
 */
@Composable
fun SettingsPageScreen(nav: NavHostController, key: String) {
    val app = App.get()
    val scope = rememberCoroutineScope()
    val store = LocalLang.current
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }

    // Resets both flags first, so a retry after a failure shows the spinner again instead of the
    // error. Any exception thrown inside the block, from the request or from reading fields, ends
    // in the failed state.
    suspend fun load() {
        loading = true; failed = false
        runCatching {
            val st = call { app.net.api.settingPage(key) }
            // Each title and body is read as a pair of zh and ug fields and handed to the language
            // store, which returns the string to show.
            title = store.name(st.s("title_zh"), st.s("title_ug"))
            content = store.name(st.s("content_zh"), st.s("content_ug"))
        }.onSuccess { loading = false }
            .onFailure { failed = true; loading = false }
    }

    // Keyed on key, so opening a different page fetches again, while recomposition with the same
    // key does not.
    LaunchedEffect(key) { load() }

    // The title stays empty until a load succeeds, so the header shows the translated "settings"
    // label until then.
    PageScaffold(title.ifEmpty { tr("settings") }, onBack = { nav.popBackStack() }) {
        when {
            loading -> LoadingBox()
            // onRetry is not a suspend function, so the reload runs in the composition's
            // remembered scope.
            failed -> ErrorRetry(onRetry = { scope.launch { load() } })
            else -> HtmlContent(content, rtl = store.rtl)
        }
    }
}

/**
 * Render backend HTML in a WebView (inline images/links/formatting).
 */
@Composable
internal fun HtmlContent(html: String, rtl: Boolean) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Lays out the page at the width the viewport meta tag in wrapHtml sets, which is
                // device-width.
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                setBackgroundColor(android.graphics.Color.WHITE)
                webViewClient = WebViewClient()
            }
        },
        update = { wv ->
            val wrapped = wrapHtml(html, rtl)
            // Skip the reload if the content is the same (AndroidView update retriggers on recomposition).
            if (wv.tag != wrapped) {
                // The tag holds the whole wrapped document, not just the body. Switching rtl from
                // false to true with the same body changes dir and lang, so the page still
                // reloads.
                wv.tag = wrapped
                // The markup is loaded as a string with no base URL, using UTF-8 to match the
                // charset meta tag.
                wv.loadDataWithBaseURL(null, wrapped, "text/html", "utf-8", null)
            }
        },
    )
}

/** Full-screen WebView that loads the given URL. */
@Composable
fun WebViewScreen(nav: NavHostController, url: String) {
    PageScaffold(tr("app_name"), onBack = { nav.popBackStack() }) {
        // The update step stores the URL in the tag before checking it. An empty URL is recorded
        // but never loaded, so the page stays blank until a non-empty URL arrives.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    setBackgroundColor(android.graphics.Color.WHITE)
                    webViewClient = WebViewClient()
                }
            },
            update = { wv -> if (wv.tag != url) { wv.tag = url; if (url.isNotEmpty()) wv.loadUrl(url) } },
        )
    }
}

/** Compose a thin HTML wrapper that matches the app's RTL + font, with a viewport. */
private fun wrapHtml(body: String, rtl: Boolean) = """<!DOCTYPE html><html lang="${if (rtl) "ug" else "zh"}" dir="${if (rtl) "rtl" else "ltr"}"><head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
<style>
body{margin:0;padding:14px;font-size:15px;line-height:1.75;color:#1A1A1A;background:#FFFFFF;word-break:break-word;-webkit-text-size-adjust:100%;font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,'PingFang SC',sans-serif;}
h1,h2,h3,h4,h5{font-weight:700;line-height:1.4;margin:14px 0 8px;color:#111111;}
p{margin:8px 0;}
img{max-width:100%;height:auto;}
a{color:#2E7CF6;text-decoration:none;}
ul,ol{padding-inline-start:20px;}
table{width:100%;border-collapse:collapse;font-size:14px;}
td,th{border:1px solid #E5E5E5;padding:6px;}
</style></head><body>$body</body></html>"""
