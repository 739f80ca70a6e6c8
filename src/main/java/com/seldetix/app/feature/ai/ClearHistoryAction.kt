/*
 * Suspend action that deletes stored assistant messages of the "main" session through the DAO.
 */
package com.seldetix.app.feature.ai

import com.seldetix.app.core.cache.AiMsgDao
import kotlinx.coroutines.CoroutineScope

class ClearHistoryAction(
    private val db: AiMsgDao,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { db.clearSession("main") }
}
