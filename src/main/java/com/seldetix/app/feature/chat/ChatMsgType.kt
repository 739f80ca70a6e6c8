package com.seldetix.app.feature.chat

/** 消息类型 */
enum class ChatMsgType {
    TEXT, IMAGE, PRODUCT, ORDER, LOCATION, COMPLAINT;

    companion object {
        /** 后端消息类型整型码 → 本地枚举。1 文本 2 图片 3 商品卡片 4 订单卡片 */
        fun fromServerType(type: Int): ChatMsgType = when (type) {
            1 -> TEXT
            2 -> IMAGE
            3 -> PRODUCT
            4 -> ORDER
            else -> TEXT
        }
    }
}
