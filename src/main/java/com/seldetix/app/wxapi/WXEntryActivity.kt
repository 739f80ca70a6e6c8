package com.seldetix.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.seldetix.app.core.wx.WeChatHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat OPEN SDK callback activity. It forwards the result to [WeChatHelper.dispatch] and
 * finishes immediately.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When WeChat is not configured, close without handling the intent.
        if (!WeChatHelper.configured) {
            finish()
            return
        }
        // An intent the SDK does not handle brings no callback, so the activity closes here.
        if (!WeChatHelper.api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replace the stored intent so later reads of intent see this callback rather than the one
        // that first launched the activity.
        setIntent(intent)
        if (!WeChatHelper.api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) { finish() }

    override fun onResp(resp: BaseResp?) {
        resp?.let { WeChatHelper.dispatch(it) }
        finish()
    }
}
