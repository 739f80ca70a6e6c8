package com.seldetix.app.wxapi

/** WeChat Pay's callback activity: hands PayResp to WeChatHelper as WXEntryActivity does. */
class WXPayEntryActivity : WXEntryActivity()
