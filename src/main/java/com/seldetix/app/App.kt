/*
 * Builds the app-wide services once at startup and exposes them through a static accessor, so
 * other code reaches them via get() after onCreate has run. onCreate constructs them in dependency
 * order and registers the lifecycle tracking, crash handler and unauthorized-response hook. When a
 * session is logged in, it starts the badge, profile and notification-settings fetches. These
 * fetches run in the IO-backed scope and write their results into Compose state fields, so UI that
 * reads those fields recomposes. The class also configures Coil's image loader with SVG support.
 */
package com.seldetix.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import com.seldetix.app.core.cache.AppDatabase
import com.seldetix.app.core.cache.CacheRepository
import com.seldetix.app.core.crash.CrashReporter
import com.seldetix.app.core.i18n.LangStore
import com.seldetix.app.core.net.AuthBus
import com.seldetix.app.core.net.NetModule
import com.seldetix.app.core.net.NetworkMonitor
import com.seldetix.app.core.net.call
import com.seldetix.app.core.net.q
import com.seldetix.app.core.notify.NotifyChannels
import com.seldetix.app.core.notify.NotifyPoller
import com.seldetix.app.core.notify.NotifyPrefs
import com.seldetix.app.core.notify.NotifyScheduler
import com.seldetix.app.core.session.SessionManager
import com.seldetix.app.core.ui.DarkMode
import com.seldetix.app.core.util.cartSize
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Uygulama service locator'u. Tüm katmanlar buradan erişir:
 * App.get().net, App.get().session ...
 */
class App : Application(), ImageLoaderFactory {

    /**
     * All lateinit services are assigned only in onCreate, so reading one before
     * Application.onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var session: SessionManager
        private set
    lateinit var net: NetModule
        private set
    lateinit var langStore: LangStore
        private set
    lateinit var netMonitor: NetworkMonitor
        private set
    lateinit var cacheRepo: CacheRepository
        private set

    /** Şu an önde olan Activity */
    @Volatile
    var currentActivity: Activity? = null
        /**
         * Only the lifecycle callbacks registered in onCreate write this field. It is volatile so
         * background coroutines read the latest value.
         */
        private set
    val gson: Gson = Gson()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. The scope is
     * never cancelled, so it lives as long as the process.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /* ---- global Compose state: sepet rozeti, bildirim rozeti ---- */
    var cartCount by mutableIntStateOf(0)
    /**
     * These are snapshot-state fields written from IO coroutines in refreshBadges and loadProfile.
     * Any composable that reads them recomposes when they change.
     */
    var unreadCount by mutableIntStateOf(0)

    /** Kullanıcı profili */
    var profile by mutableStateOf<JsonObject?>(null)

    /** Sepet değişiklik sayacı */
    var cartDirty by mutableIntStateOf(0)

    /* ---- zorunlu güncelleme ---- */
    var forceUpdateDialog by mutableStateOf(false)

    /* ---- açılması beklenen mesaj sekmesi ---- */
    var pendingMessageTab by mutableStateOf<String?>(null)

    override fun onCreate() {
        super.onCreate()
        // This is assigned first so that get() works for anything that runs during the rest of
        // onCreate.
        instance = this
        // The order is required: NetModule takes the session, CacheRepository takes net.api, and
        // LangStore is initialised with session.lang.
        session = SessionManager(this).also { it.init() }
        net = NetModule(session)
        netMonitor = NetworkMonitor(this)
        cacheRepo = CacheRepository(
            net.api, gson, AppDatabase.get(this))
        langStore = LangStore(this).also { it.init(session.lang) }
        NotifyChannels.ensure(this)
        // Öndeki Activity'yi takip et
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) { currentActivity = a }
            // The identity check stops a late pause or destroy of an older Activity from clearing
            // a newer one that has already resumed.
            override fun onActivityPaused(a: Activity) { if (currentActivity === a) currentActivity = null }
            override fun onActivityDestroyed(a: Activity) { if (currentActivity === a) currentActivity = null }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        })
        NotifyScheduler.schedule(this, replace = false)

        // ---- Dark Mode tercihini SharedPreferences'ten oku ----
        DarkMode.enabled =
            getSharedPreferences("arzu_prefs", Context.MODE_PRIVATE).getBoolean("dark_mode", false)

        // ---- Global crash handler ----
        // Stack trace'i dosyaya yaz, sunucuya bildir, sonra varsayılan handler'a devret.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Each step is wrapped in its own runCatching, so a failed file write still lets the
        // report and the chained handler run.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val stack = Log.getStackTraceString(e)
            runCatching {
                val f = File(filesDir, "crash_log.txt")
                f.appendText("\n=== ${Date()} [${t.name}] ===\n$stack\n")
            }
            // Sunucuya gönder
            runCatching {
                CrashReporter.reportSync(
                    1, e.message ?: e.javaClass.name, stack)
            }
            // uncaughtException returns Unit, so the Elvis branch runs only when no previous
            // handler existed. In that case the process kills itself.
            defaultHandler?.uncaughtException(t, e)
                ?: android.os.Process.killProcess(android.os.Process.myPid())
        }

        // Yetkisiz yanıt → oturumu temizle
        AuthBus.onUnauthorized = {
            scope.launch { session.clear() }
        }

        // Uzak çevirileri çek
        scope.launch { runCatching { langStore.fetchRemote() } }

        // Badges, profile and notification settings need a logged-in session, so they are skipped
        // otherwise.
        if (session.isLogin) {
            refreshBadges()
            loadProfile()
            // Sunucudan bildirim ayarlarını çek
            scope.launch { runCatching { syncNotifySettings() } }
            // Poller'ı bir kez hemen çalıştır
            NotifyPoller.poll(immediate = true)
        }
    }

    /**
     * The count endpoint is tried first. If its object has a "count" key, that value is used; for
     * example {"count":3} gives 3, while {"count":null} or {"count":"abc"} gives 0. Without the
     * key, the cart list is fetched and measured with cartSize instead. If that also fails,
     * cartCount keeps its old value.
     */
    fun refreshBadges() {
        scope.launch {
            val countRes = runCatching { call { net.api.cartCount(q()) } }.getOrNull()
            if (countRes?.isJsonObject == true && countRes.asJsonObject.has("count")) {
                cartCount = runCatching {
                    val e = countRes.asJsonObject.get("count"); if (e?.isJsonPrimitive == true) e.asInt else null
                }.getOrNull() ?: 0
                // The early return skips the cart-list fallback, so the poll still happens once
                // per path.
                NotifyPoller.poll(immediate = true)
                return@launch
            }
            runCatching {
                cartCount = cartSize(call { net.api.cartList(q()) })
            }
            NotifyPoller.poll(immediate = true)
        }
    }

    /** Sunucudaki bildirim ayarlarını NotifyPrefs üzerinden SharedPreferences'a yaz. */
    suspend fun syncNotifySettings() {
        // Network or parse failures are swallowed, and a non-object response leaves the stored
        // preferences untouched.
        runCatching {
            val el = call { net.api.notifSettingGet(q()) }
            if (el.isJsonObject) {
                NotifyPrefs.syncFromServer(this, el.asJsonObject)
            }
        }
    }

    fun loadProfile() {
        scope.launch {
            val r = runCatching { call { net.api.userProfile(q()) } }.getOrNull()
            // profile is replaced only on a successful object response, so a failed fetch keeps
            // the previous profile.
            if (r != null && r.isJsonObject) profile = r.asJsonObject
        }
    }

    fun toast(msg: String) {
        // The toast is posted to the main looper, so this can be called from scope coroutines or
        // other background threads.
        Handler(mainLooper).post {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    // Coil: SVG decode için SvgDecoder ekle + memory cache açık
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components { add(SvgDecoder.Factory()) }
        .memoryCachePolicy(CachePolicy.ENABLED)
        .build()

    companion object {
        // This is set at the start of onCreate; calling get() earlier throws.
        private lateinit var instance: App
        fun get(): App = instance
    }
}
