package com.seldetix.app.core.net

import com.seldetix.app.BuildConfig
import com.seldetix.app.core.i18n.tt
import com.seldetix.app.core.session.SessionManager
import com.google.gson.JsonParser
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit/OkHttp: base URL from -Dapi.base or BuildConfig.API_BASE; adds the session token and language to each request. */
class NetModule(session: SessionManager) {
    val baseUrl: String = System.getProperty("api.base") ?: BuildConfig.API_BASE

    val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val b = chain.request().newBuilder().header("Accept-Language", session.lang)
        if (session.token.isNotEmpty()) b.header("Authorization", "Bearer ${session.token}")
        chain.proceed(b.build())
    }.build()

    val api: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ApiService::class.java)
}

/**
 * 统一调用包装：
 * - HTTP 4xx/5xx → HttpException：
 *     401 触发 AuthBus.onUnauthorized 并上抛 ApiException（code=401）；
 *     其它把 errorBody.msg 透出为 ApiException。
 * - 网络层超时/断链 抛 ApiException(code=-1, msg=网络层错误文案)
 * - 业务 code 不是 0 或 200 → 401 触发 AuthBus.onUnauthorized，其它把 msg 上抛
 * - data 为 null 时返回 Unit
 */
suspend fun <T> call(block: suspend () -> ApiResponse<T>): T {
    val r = try {
        block()
    } catch (e: HttpException) {
        // The 401 callback runs before the exception propagates and is skipped when unset.
        if (e.code() == 401) AuthBus.onUnauthorized?.invoke()
        throw ApiException(e.code(), httpErrorMsg(e))
    } catch (e: SocketTimeoutException) {
        throw ApiException(-1, tt("network_error"))
    } catch (e: UnknownHostException) {
        throw ApiException(-1, tt("network_error"))
    } catch (e: ConnectException) {
        throw ApiException(-1, tt("network_error"))
    }
    @Suppress("UNCHECKED_CAST")
    if (r.code == 0 || r.code == 200) return (r.data ?: Unit) as T
    if (r.code == 401) AuthBus.onUnauthorized?.invoke()
    throw ApiException(r.code, r.msg?.takeIf { it.isNotBlank() } ?: tt("request_fail"))
}

/** 尝试从 HttpException 的 errorBody 解出后端 msg，取不到回退国际化 request_fail */
private fun httpErrorMsg(e: HttpException): String {
    // Any read failure is swallowed, so errors always fall back to request_fail.
    val s = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
    if (!s.isNullOrBlank()) {
        // Non-JSON, non-object or non-string msg all yield null here.
        val m = runCatching { JsonParser.parseString(s).asJsonObject.get("msg")?.asString }.getOrNull()
        if (!m.isNullOrBlank()) return m
    }
    return tt("request_fail")
}

/** 把 vararg 的 Pair<String, *?> 转 HashMap<String, String>，跳过 null 值 */
fun q(vararg pairs: Pair<String, Any?>): Map<String, String> {
    val m = hashMapOf<String, String>()
    // Null values are dropped and a repeated key keeps the last value.
    pairs.forEach { (k, v) -> if (v != null) m[k] = v.toString() }
    return m
}

/** q 的别名 */
fun pairsToStringMap(vararg pairs: Pair<String, Any?>): Map<String, String> = q(*pairs)
fun queryParams(vararg pairs: Pair<String, Any?>): Map<String, String> = q(*pairs)

/** 把 vararg 的 Pair<String, *?> 转 HashMap<String, Any>，跳过 null 值 */
fun body(vararg pairs: Pair<String, Any?>): Map<String, Any> {
    val m = hashMapOf<String, Any>()
    pairs.forEach { (k, v) -> if (v != null) m[k] = v }
    return m
}
