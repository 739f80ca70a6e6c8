package com.seldetix.app.feature.chat

/** 消息类型 */
enum class ChatMsgType {
    TEXT, IMAGE, PRODUCT, ORDER, LOCATION, COMPLAINT, VOICE;

    companion object {
        /** 后端消息类型整型码 → 本地枚举。1 文本 2 图片 3 商品卡片 4 订单卡片 5 位置 6 投诉 7 语音 */
        fun fromServerType(type: Int): ChatMsgType = when (type) {
            1 -> TEXT
            2 -> IMAGE
            3 -> PRODUCT
            4 -> ORDER
            5 -> LOCATION
            6 -> COMPLAINT
            7 -> VOICE
            else -> TEXT
        }
    }
}
