/*
 * Wraps the WeChat Open SDK for login and payment. Both send methods build a request, stop with
 * false when the app ID is not configured or the input is unusable, and otherwise send through one
 * shared IWXAPI. Responses the SDK delivers must be passed to dispatch, which emits them on
 * authResults or payResults for callers to collect.
 */
package com.seldetix.app.core.wx

import com.seldetix.app.App
import com.seldetix.app.BuildConfig
import com.seldetix.app.core.util.s
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.flow.MutableSharedFlow

/** App ID：由用户在微信开放平台创建移动应用拿到，填入 BuildConfig.WX_APP_ID；占位值 YOUR_… 视为未配置 */
object WeChatHelper {
    val appId: String get() = BuildConfig.WX_APP_ID
    val configured get() = appId.isNotEmpty() && !appId.startsWith("YOUR_")

    /**
     * Created on first use, including the first call to isWxInstalled, and registered with the
     * same app ID once.
     */
    val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(App.get(), appId, false).also { it.registerApp(appId) }
    }

    /**
     * With no replay, a value emitted while nobody collects is lost. The buffer of 2 lets tryEmit
     * succeed for slow collectors until it fills; after that, results are dropped.
     */
    private val _authResults = MutableSharedFlow<String>(extraBufferCapacity = 2)   // code 或空串=取消/失败
    private val _payResults = MutableSharedFlow<Int>(extraBufferCapacity = 2)       // errCode
    val authResults = _authResults
    val payResults = _payResults

    /**
     * Any exception from the SDK is reported as not installed.
     */
    fun isWxInstalled(): Boolean = runCatching { api.isWXAppInstalled }.getOrDefault(false)

    /** 发起微信授权登录（结果经 [authResults] 回传） */
    fun sendAuthLogin(): Boolean {
        if (!configured) return false
        val req = SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "arzu_login" }
        return runCatching { api.sendReq(req) }.getOrDefault(false)
    }

    /** 调起微信支付（params 为支付参数 JSON） */
    fun pay(params: JsonElement): Boolean {
        if (!configured) return false
        val o = params as? JsonObject ?: return false
        val req = PayReq().apply {
            appId = o.s("appId"); partnerId = o.s("partnerId")
            prepayId = o.s("prepayId"); packageValue = o.s("package")
            nonceStr = o.s("nonceStr"); timeStamp = o.s("timeStamp")
            sign = o.s("sign")
        }
        // A request without prepayId or sign is never sent; false is returned instead.
        if (req.prepayId.isNullOrEmpty() || req.sign.isNullOrEmpty()) return false
        return runCatching { api.sendReq(req) }.getOrDefault(false)
    }

    /** 把微信回调分发到对应的结果流 */
    fun dispatch(resp: BaseResp) {
        when (resp) {
            is SendAuth.Resp -> _authResults.tryEmit(if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code ?: "" else "")
            is PayResp -> _payResults.tryEmit(resp.errCode)
        }
    }
}
