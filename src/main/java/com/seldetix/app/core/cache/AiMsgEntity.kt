package com.seldetix.app.core.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** AI 助手消息，按 session 分组 */
@Entity(tableName = "ai_msg")
data class AiMsgEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val session: String,
    val role: String,
    val type: String,
    val content: String,
    @ColumnInfo(name = "extra_json") val extraJson: String = "",
    val ts: Long = System.currentTimeMillis()
)
