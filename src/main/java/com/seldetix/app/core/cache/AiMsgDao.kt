package com.seldetix.app.core.cache

/** ai_msg 的访问接口；实现是 AiMsgDao_Impl（不加 @Dao，Room 不另生成） */
interface AiMsgDao {
    suspend fun insert(msg: AiMsgEntity): Long
    suspend fun insertAll(msgs: List<AiMsgEntity>)
    suspend fun clearSession(session: String)
    /** ORDER BY ts ASC */
    suspend fun getAll(session: String): List<AiMsgEntity>
    suspend fun count(session: String): Int
}
